/*
 * Renames one tag. The primaryId and tagName of the TagRequestKey under TAG_TagRequestKey are
 * posted as {"bookmarkTags":[{"tagId":id,"tagName":name}]}. The target is the endpoint joined with
 * the api_bm_tags_update string and a tids query listing the ids. A null response becomes a
 * JSONException.
 */
package app.bookmark.tag.request;

import android.content.Context;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;

import com.foxykeep.datadroid.requestmanager.Request;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.service.data.model.request.TagRequestKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTagNameOperation implements RequestBuilder {
    @Override
    public BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi api, Request request) throws JSONException {
        TagRequestKey key = request.e_3.getParcelable("TAG_TagRequestKey");
        long tagId = key.primaryId;
        String tagName = key.tagName;
        // tagIds and tags are parallel arrays, so index i of one pairs with index i of the other.
        long[] tagIds = new long[]{tagId};
        String[] tags = new String[]{tagName};
        JSONArray tags_array = new JSONArray();
        StringBuffer sb = new StringBuffer(256);
        sb.append("?tids=");
        String code = "";
        for (int i = 0; i < tags.length; i++) {
            tags_array.put(new JSONObject()
                    .put("tagId", tagIds[i])
                    .put("tagName", tags[i]));
            sb.append(tagIds[i]);
            // A comma goes only between ids, never after the last one. Ids 4 and 7 would give
            // ?tids=4,7, and the single id 42 used here gives ?tids=42.
            if (i + 1 < tags.length) {
                code = ",";
            } else {
                code = "";
            }
            sb.append(code);
        }
        JSONObject jobj = new JSONObject().put("bookmarkTags", tags_array);
        jobj.toString();
        BookmarkTagApi.Response rs = api.post(context, App.getApiEndpoint() + context.getString(R.string.api_bm_tags_update) + sb.toString(), jobj);
        if (rs == null) {
            throw new JSONException("add tag failed. response null.");
        }
        return rs;
    }
}
