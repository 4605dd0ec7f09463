/*
 * Fetches a tag's bookmark list through BookmarkTagApi, taking the tag id from the request. Tag id
 * 1 is sent as a null tag, so it reaches the API as no tag at all.
 */
package app.bookmark.request;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;

public class TagBookmarkLoader implements RequestBuilder {

    @Override
    public BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi bookmarkTagApi,
            Request request) {

        BookmarkTagApi.Response response = null;
        long tagId = request.e_3.getLong("tagId");
        // 요청을 수행한다.
        if (tagId == 1) {
            response = bookmarkTagApi.getBookmarkTypes(context, (Long) null, (String) null);
        } else {
            response = bookmarkTagApi.getBookmarkTypes(context, tagId, null);
        }
        return response;
    }

}
