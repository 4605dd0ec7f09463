/*
 * Reads the TAG_TagRequestKeys string, turns it into ids with BookmarkUtils.parseLongArray and
 * passes them as a list to deleteBookmarkTags. The response is returned unchecked, so a null
 * response reaches the caller as null.
 */
package app.bookmark.tag.request;

import android.content.Context;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;
import app.bookmark.util.BookmarkUtils;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Arrays;

import org.json.JSONException;

public class FetchBookmarkTagsOperation implements RequestBuilder {
    @Override
    public BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi api, Request request) throws JSONException {
        return api.deleteBookmarkTags(context, Arrays.asList(BookmarkUtils.parseLongArray(request.e_3.getString("TAG_TagRequestKeys"))));
    }
}
