/*
 * Builds and sends the request that adds one tag: the tagName of the TagRequestKey stored under
 * TAG_TagRequestKey becomes the only entry of a bookmarkTags array, which is sent with ahead set
 * to true. The body is posted to the API endpoint joined with the api_bm_tags string. A null
 * response becomes a JSONException, so the caller gets either a response or an exception.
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

public class AddBookmarkTagOperation implements RequestBuilder {
    @Override
    public BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi api, Request request) throws JSONException {
        String tagName = ((TagRequestKey) request.e_3.getParcelable("TAG_TagRequestKey")).tagName;
        String[] tags = new String[]{tagName};
        JSONArray tags_array = new JSONArray();
        for (String tagname : tags) {
            tags_array.put(new JSONObject().put("tagName", tagname));
        }
        // With the one-name array the body is {"ahead":true,"bookmarkTags":[{"tagName":name}]}.
        JSONObject jobj = new JSONObject()
                .put("ahead", true)
                .put("bookmarkTags", tags_array);
        jobj.toString();
        BookmarkTagApi.Response rs = api.post(context, App.getApiEndpoint() + context.getString(R.string.api_bm_tags), jobj);
        if (rs == null) {
            throw new JSONException("add tag failed. response null.");
        }
        return rs;
    }
}
