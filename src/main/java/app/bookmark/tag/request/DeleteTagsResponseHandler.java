/*
 * Applies the server's answer to a tag delete by reading the response's result object. An absent
 * result gives NoResultException. A success array of tag ids is passed to
 * AlvaLioLogin.deleteByIds, followed by a change notification on the tag URI. A reason holding a
 * message object becomes an ApiException carrying that message's JSON text. Any other shape falls
 * through, and the response is returned in a Bundle under EXTRA_RESULT_DATA.
 */
package app.bookmark.tag.request;

import android.content.Context;
import android.os.Bundle;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.Operation;
import app.alvalio.login.AlvaLioLogin;

import bookmark.db.contract.BookmarkContract;

import vendor.datarequest.core.exception.NoResultException;
import vendor.datarequest.core.exception.ApiException;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.RequestKeys;

public class DeleteTagsResponseHandler implements Operation {
    @Override
    public Bundle execute(Context context, Request request, BookmarkTagApi.Response response) throws ApiException, NoResultException {
        if (response == null || response.originalData == null) {
            throw new ApiException("add tag response data null.");
        }
        try {
            JSONObject rs = response.result;
            if (rs == null) {
                // A missing result is thrown as NoResultException, unlike the other failures, which are ApiException.
                throw new NoResultException("No results");
            } else if (rs.has("success")) {
                JSONArray array = rs.getJSONArray("success");
                // An empty success array deletes nothing and sends no notification, but the Bundle
                // is still returned. Example: success [3, 9] passes the ids 3 and 9.
                if (array != null && array.length() > 0) {
                    ArrayList<Long> ids = new ArrayList<>();
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        // getLong throws on a non-numeric entry, which is rethrown as ApiException.
                        ids.add(Long.valueOf(array.getLong(i)));
                    }
                    AlvaLioLogin.deleteByIds(context, ids);
                    context.getContentResolver().notifyChange(BookmarkContract.TagTable.TAG_URI, null);
                }
            } else if (rs.has("reason")) {
                JSONObject reason_jobj = rs.getJSONObject("reason");
                // A reason without a message is not an error here, and execution reaches the
                // return below.
                if (reason_jobj.has("message")) {
                    JSONObject message_jobj = reason_jobj.getJSONObject("message");
                    throw new ApiException(message_jobj.toString());
                }
            }
            Bundle result = new Bundle();
            result.putSerializable(RequestKeys.EXTRA_RESULT_DATA, response);
            return result;
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
