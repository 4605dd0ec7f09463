/*
 * Executes a tag-list request and replaces the local tag table with the parsed server reply. It
 * runs the fetcher and then the sync fetcher through RequestFetcher, and throws if a main-cache
 * reset happened after the request began. It then parses the reply into ContentValues, wipes and
 * refills the tag table, and stores lastSyncdate in the preferences. It returns a Bundle with the
 * raw response and an over-max-length flag. The validator is held but not consulted here.
 */
package request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.bookmark.util.BookmarkUtils;
import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.tag.list.DateNormalizer;
import bookmark.db.contract.BookmarkContract;
import app.bookmark.base.BaseJsonParser;
import app.bookmark.base.BookmarkRequestMarker;
import app.bookmark.base.RequestBuilder;
import app.bookmark.tag.request.BookmarkTagParser;
import app.tagedit.request.TagListHandler;
import fetch.RequestFetcher;

import com.foxykeep.datadroid.requestmanager.Request;

import jp.quatenex.welsalio.android.viewer.App;

import org.json.JSONObject;

import vendor.datarequest.core.exception.ApiException;
import vendor.datarequest.core.exception.InterruptedRequestException;
import vendor.datarequest.core.exception.NoResultException;

public class DatabaseResultHandler implements RequestKeys {

    /**
     * Runs first; its response is discarded, but any failure it raises aborts the whole request
     * before the sync call.
     */
    public final RequestBuilder fetcher;
    public final BookmarkRequestMarker validator;
    public final RequestBuilder syncFetcher;
    public final BaseJsonParser valuesHolder;

    public DatabaseResultHandler(RequestBuilder fetcher, BookmarkRequestMarker validator, RequestBuilder syncFetcher, BaseJsonParser valuesHolder) {
        this.fetcher = fetcher;
        this.validator = validator;
        this.syncFetcher = syncFetcher;
        this.valuesHolder = valuesHolder;
    }

    @Override
    public Bundle execute(Context context, Request request) throws ApiException, NoResultException, InterruptedRequestException {
        BookmarkTagApi client = new BookmarkTagApi();
        long requestAllowedTimestamp = System.currentTimeMillis();
        // ここで取得
        RequestFetcher.fetch(fetcher, context, client, request);
        BookmarkTagApi.Response response = RequestFetcher.fetch(syncFetcher, context, client, request);
        long mainCacheResetTime = App.getPreferenceRepository().getMainCacheResetTime();
        // The results are discarded when the main cache was reset at or after the start. Example:
        // start 1000, reset 1500; 1500 ≥ 1000, so ApiException is thrown and nothing is written to
        // the table.
        if (mainCacheResetTime >= requestAllowedTimestamp) {
            BookmarkUtils.describeRequest(request);
            throw new ApiException("Reset " + mainCacheResetTime + " > " + requestAllowedTimestamp + BookmarkUtils
                    .describeRequest(request));
        }

        // The parser is shared per handler instance, so its request field and values are
        // per-call state.
        BaseJsonParser valuesHolder = this.valuesHolder;
        Context ac = context.getApplicationContext();
        valuesHolder.request = request;
        Bundle returnBundle;
        try {
            ContentResolver resolver = ac.getContentResolver();
            // The parser must be a BookmarkTagParser, because its values array is read back after
            // parsing.
            valuesHolder.parseResponse(request, response.result);

            // パース結果はタグのパーサーが保持する
            ContentValues[] cv = ((BookmarkTagParser) valuesHolder).values;
            if (cv == null) {
                throw new ApiException("freshValues are null.");
            }

            Uri uri = BookmarkContract.TagTable.TAG_URI;
            if (uri == null) {
                throw new ApiException("contentUri is null.");
            }

            // All existing rows are deleted before the insert, so the table mirrors the reply
            // rather than merging with old data.
            resolver.delete(uri, null, null);

            // An empty array leaves the table empty, and in that case no change notification is
            // sent.
            if (cv.length > 0) {
                resolver.bulkInsert(uri, cv);
                resolver.notifyChange(uri, null);
            }

            JSONObject resultJson = response.result;
            // The normalized date is stored only when non-empty, so an unparsable date keeps the
            // previous sync date.
            if (resultJson.has("lastSyncdate")) {
                String date = DateNormalizer.normalizeDate(resultJson.getString("lastSyncdate"));
                if (BookmarkUtils.isNotEmpty(date)) {
                    TagListHandler.setLastSyncDate(date);
                }
            }

            returnBundle = new Bundle();
            returnBundle.putSerializable(EXTRA_RESULT_DATA, response);
            // This key is always set to null; the date goes to the preferences instead.
            returnBundle.putSerializable(EXTRA_RESULT_LAST_SYNC_DATE, null);
            // The flag defaults to false when the server omits it.
            boolean maxOver = resultJson != null ? resultJson.optBoolean("result_parameter_maxlength_over", false) : false;
            returnBundle.putSerializable(EXTRA_NOTICE_OVER_MAX_LENGTH, maxOver);
        } catch (Exception e) {
            throw new ApiException(e);
        } finally {
            ((BookmarkTagParser) valuesHolder).values = null;
        }
        return returnBundle;
    }
}
