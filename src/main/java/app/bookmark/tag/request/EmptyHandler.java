/*
 * Builds a placeholder response without any network call. The Response is non-null, so
 * RequestFetcher's null-response check does not reject it.
 */
package app.bookmark.tag.request;

import android.content.Context;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;

import com.foxykeep.datadroid.requestmanager.Request;

/**
 * Every argument is null.
 */
public class EmptyHandler implements RequestBuilder {
    @Override
    public BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi api, Request request) {
        return new BookmarkTagApi.Response(null, null, null, null, null, null, null);
    }
}
