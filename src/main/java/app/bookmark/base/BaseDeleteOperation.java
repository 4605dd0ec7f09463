package app.bookmark.base;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.util.BookmarkUtils;
import bookmark.db.contract.BookmarkContract.BookmarkApiPairTable;
import bookmark.db.contract.BookmarkContract.BookmarkTable;
import bookmark.db.contract.BookmarkContract.BookmarkTagPairTable;
import request.RequestKeys;

import vendor.datarequest.core.exception.ApiException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the bookmarks selected from the parsed response.
 */
public abstract class BaseDeleteOperation implements Operation {

    /**
     * Holds the last request handled; execute overwrites it on every call.
     */
    public Request request;

    /**
     * Server ids that parseResponse found deleted on the server; cleared after every call.
     */
    public List<String> ids;
    /**
     * Reset to true only when a "success" array is present; otherwise the earlier value stays.
     */
    public boolean succeeded = true;

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle execute(final Context context, final Request request, final BookmarkTagApi.Response response) throws ApiException {
        this.request = request;
        Bundle bundle = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final JSONObject decodedObject = response.result;
            // Subclasses fill their selection state here, so it must run before getSelection and
            // getSecondSelection.
            parseResponse(request, decodedObject);

            int numDeleted = 0;
            String selectionString = getSelection();

            // A blank selection skips the delete, leaving the count at zero.
            if (BookmarkUtils.isNotBlank(selectionString)) {
                Uri bookmarkUri = BookmarkTable.BOOKMARK_URI;
                if (bookmarkUri == null) {
                    throw new ApiException("contentUri is null.");
                }
                numDeleted = resolver.delete(bookmarkUri, selectionString, null);
            }

            selectionString = getSecondSelection();

            if (BookmarkUtils.isNotBlank(selectionString)) {
                // The second selection drops the deleted bookmarks' tag pairs and api pairs. All
                // deletes add into one count, so a notification fires if any removed a row.
                numDeleted += resolver.delete(BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, selectionString, null);
                numDeleted += resolver.delete(BookmarkApiPairTable.BOOKMARK_API_PAIR_URI, selectionString, null);
            }

            if (BookmarkTable.BOOKMARK_URI != null) {
                // Every filter view is notified because a deleted bookmark may appear under any of
                // them.
                if (numDeleted > 0) {
                    // push update to each filter uri
                    for (ListItemType filter : ListItemType.values()) {
                        Uri uri = BookmarkTable.buildFilterUri(filter.label);
                        resolver.notifyChange(uri, null);
                    }
                }
            }

            // A partial server success fails the call after local rows are already deleted.
            if (!succeeded) {
                throw new ApiException("Not all");
            }
            // create bundle for responding
            bundle = new Bundle();
            bundle.putSerializable(RequestKeys.EXTRA_RESULT_DATA, response);

        } catch (Exception e) {
            // Every failure, including the ones thrown above, is wrapped in a new ApiException.
            throw new ApiException(e);

        } finally {
            ids = null;
        }
        return bundle;
    }

    /**
     * Must prepare everything the two selection getters read.
     */
    public abstract void parseResponse(final Request request, final JSONObject decodedObject) throws JSONException;

    public abstract String getSelection();

    public abstract String getSecondSelection();
}
