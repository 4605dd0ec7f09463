/*
 * Runs one request through RequestFetcher and returns its response under EXTRA_RESULT_DATA, with
 * no cache-reset check.
 */
package request;

import android.content.Context;
import android.os.Bundle;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;
import fetch.RequestFetcher;

import com.foxykeep.datadroid.requestmanager.Request;

import vendor.datarequest.core.exception.ApiException;
import vendor.datarequest.core.exception.InterruptedRequestException;
import vendor.datarequest.core.exception.NoResultException;

public class SimpleResultHandler implements RequestKeys {
    public final RequestBuilder fetcher;

    /**
     * One static client is shared by every instance and call of this handler.
     */
    public static BookmarkTagApi requestClient = new BookmarkTagApi();

    public SimpleResultHandler(RequestBuilder fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public Bundle execute(Context context, Request request) throws ApiException, NoResultException, InterruptedRequestException {
        // Fetch errors propagate to the caller; only the Bundle-building step below is guarded.
        BookmarkTagApi.Response response = RequestFetcher.fetch(fetcher, context, requestClient, request);
        try {
            Bundle returnBundle = new Bundle();
            returnBundle.putSerializable(EXTRA_RESULT_DATA, response);
            return returnBundle;
        } catch (Exception e) {
            return null;
        }
    }
}
