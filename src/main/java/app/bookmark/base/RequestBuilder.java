/*
 * Contract for turning a datadroid Request into a call on the bookmark tag API and returning its
 * response; JSON, I/O or request errors may escape.
 */
package app.bookmark.base;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;

import exception.RequestException;

import java.io.IOException;

import org.json.JSONException;

public interface RequestBuilder {

    BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi bookmarkTagApi, Request request) throws JSONException, IOException, RequestException;

}
