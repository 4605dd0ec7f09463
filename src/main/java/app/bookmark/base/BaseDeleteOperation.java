package app.bookmark.base;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.request.BookmarkIdsOperation;
import app.bookmark.util.BookmarkUtils;
import bookmark.db.contract.BookmarkContract.BookmarkTable;
import request.RequestKeys;

import vendor.datarequest.core.exception.ApiException;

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
                Uri contentUri = BookmarkTable.BOOKMARK_URI;
                if (contentUri == null) {
                    throw new ApiException("contentUri is null.");
                }
                // Both deletes add into one count, so a notification fires if either removed a
                // row.
                numDeleted += resolver.delete(contentUri, selectionString, null);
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

            // This cast means only BookmarkIdsOperation subclasses can run here; a partial server
            // success fails the call after local rows are already deleted.
            if (!((BookmarkIdsOperation)this).succeeded) {
                throw new ApiException("Not all");
            }
            // create bundle for responding
            bundle = new Bundle();
            bundle.putSerializable(RequestKeys.EXTRA_RESULT_DATA, response);

        } catch (Exception e) {
            // Every failure, including the ones thrown above, is wrapped in a new ApiException.
            throw new ApiException(e);

        } finally {
            ((BookmarkIdsOperation)this).ids = null;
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
