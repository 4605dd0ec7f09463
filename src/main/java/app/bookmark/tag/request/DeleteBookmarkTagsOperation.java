/*
 * Deletes one tag on the server: the primaryId of the TagRequestKey under TAG_TagRequestKey is
 * sent alone in the list given to deleteBookmarkTags. A null response is turned into a
 * JSONException.
 */
package app.bookmark.tag.request;

import android.content.Context;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Arrays;

import jp.quatenex.welsalio.android.viewer.service.data.model.request.TagRequestKey;

import org.json.JSONException;

public class DeleteBookmarkTagsOperation implements RequestBuilder {
    @Override
    public BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi api, Request request) throws JSONException {
        long tagId = ((TagRequestKey) request.e_3.getParcelable("TAG_TagRequestKey")).primaryId;
        // With primaryId 42 the call receives the list [42].
        BookmarkTagApi.Response rs = api.deleteBookmarkTags(context, Arrays.asList(new Long[]{Long.valueOf(tagId)}));
        if (rs == null) {
            throw new JSONException("add tag failed. response null.");
        }
        return rs;
    }
}
