/*
 * Runs one request through RequestFetcher, rejects the result if the main cache was reset
 * meanwhile, and hands the response to an Operation that builds the result Bundle.
 */
package request;

import android.content.Context;
import android.os.Bundle;

import app.bookmark.util.BookmarkUtils;
import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.Operation;
import app.bookmark.base.RequestBuilder;
import fetch.RequestFetcher;

import com.foxykeep.datadroid.requestmanager.Request;

import jp.quatenex.welsalio.android.viewer.App;

import vendor.datarequest.core.exception.ApiException;
import vendor.datarequest.core.exception.InterruptedRequestException;
import vendor.datarequest.core.exception.NoResultException;

public class ResultHandler implements RequestKeys {

    public final RequestBuilder fetcher;
    public final Operation bundler;

    public ResultHandler(RequestBuilder fetcher, Operation bundler) {
        this.fetcher = fetcher;
        this.bundler = bundler;
    }

    @Override
    public Bundle execute(Context context, Request request) throws ApiException, NoResultException, InterruptedRequestException {
        // The time is captured before fetching, so a reset at or after this moment invalidates the
        // response. Example: start 2000, reset 2000 gives 2000 ≥ 2000, which throws.
        long requestAllowedTimestamp = System.currentTimeMillis();

        // ここで取得
        BookmarkTagApi.Response response = RequestFetcher.fetch(fetcher, context, new BookmarkTagApi(), request);

        long mainCacheResetTime = App.getPreferenceRepository().getMainCacheResetTime();
        if (mainCacheResetTime >= requestAllowedTimestamp) {
            BookmarkUtils.describeRequest(request);
            throw new ApiException("Reset " + mainCacheResetTime + " > " + requestAllowedTimestamp + BookmarkUtils
                    .describeRequest(request));
        }

        // The bundler receives the application context, not the caller's context.
        return bundler.execute(context.getApplicationContext(), request, response);
    }
}
