/*
 * Stores a parsed bookmark API response in the bookmark content provider as one batch. execute
 * passes the response to the subclass's parseResponse. It then calls the getters for the main
 * rows, target uri, tag-pair rows and api-pair rows, which return what parsing left on the
 * instance. For BookmarkParseOperation on an empty-range key it first queues deletes of stale pair
 * rows, then queues the inserts, applies them all through ContentResolver.applyBatch and notifies
 * the affected uris. The per-call fields are shared instance state, so calls on one instance must
 * not overlap.
 */
package app.bookmark.base;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.request.BookmarkParseOperation;
import bookmark.db.contract.BookmarkContract;
import bookmark.db.contract.BookmarkContract.BookmarkTable;
import request.RequestKeys;

import vendor.datarequest.core.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.Range;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBatchOperation implements Operation {

    /**
     * Must hold the parsed items before the stale tag-pair deletes run, since they iterate it
     * without a null check; execute nulls it when it ends.
     */
    public List<BookmarkItem> bookmarkItems;

    /**
     * The key of the request being handled, set by parseResponse; cleared after every call.
     */
    public BookmarkDataKey dataKey;

    /**
     * Set at the start of execute so the hooks can read it; unlike the other fields, it is not
     * cleared when execute ends.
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
            // Parsing comes first because every getter called below returns state that this call
            // leaves on the instance.
            parseResponse(request, decodedObject);
            final ContentValues[] freshValues = getValues();
            // A null main-row array fails the call, while a null tag-pair or link array only skips
            // those inserts.
            if (freshValues == null) {
                throw new ApiException("freshValues are null.");
            }
            final Uri contentUri = getContentUri();
            if (contentUri == null) {
                throw new ApiException("contentUri is null.");
            }

            final Uri tagPairUri = BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI;
            final ContentValues[] tagPairValues = getTagValues();

            final Uri apiPairUri = BookmarkContract.BookmarkApiPairTable.BOOKMARK_API_PAIR_URI;
            final ContentValues[] apiPairValues = getLinkValues();

            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            boolean shouldNotifyToUI = false;

            // drop stale pairs before inserting the fresh ones
            if (this instanceof BookmarkParseOperation && apiPairUri != null) {
                // This key is read from the request bundle, apart from the dataKey field, and must
                // be present because it is dereferenced without a null check.
                final BookmarkDataKey dataKey = (BookmarkDataKey) request.getParcelable("BOOKMARK_BookamrkDataKey");
                if (dataKey.isRangeEmpty()) {
                    if (dataKey.hasConditions()) {
                        final int requestMediaTypeId = dataKey.requestMediaType.id;
                        final long tagId = dataKey.tagId;
                        // A null search text is matched as an empty string, so the delete targets
                        // pairs stored with empty text instead of binding a null argument.
                        final String searchText = dataKey.getSearchText() != null ? dataKey.getSearchText() : "";

                        final ContentProviderOperation operation = ContentProviderOperation
                                .newDelete(apiPairUri)
                                .withSelection(
                                        BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.TYPE_CODE.columnName + " = ? AND "
                                                + BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.TAG_SERVER_ID.columnName + " = ? AND "
                                                + BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.SEARCH_TEXT.columnName + " = ? ",
                                        new String[] { Integer.toString(requestMediaTypeId), Long.toString(tagId), searchText }).build();
                        operations.add(operation);
                    }

                    // Each parsed item's tag pairs are removed so the inserts queued later
                    // re-create only the fresh set; this loop runs whether or not the key has
                    // conditions.
                    for (final BookmarkItem item : bookmarkItems) {
                        final ContentProviderOperation operation = ContentProviderOperation.newDelete(tagPairUri)
                                .withSelection(
                                    BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName + " = ? ",
                                    new String[] { Long.toString(item.getServerId()) }).build();
                        operations.add(operation);
                    }
                }
            }

            // With no fresh rows nothing is inserted or notified and the first-fetch flag is
            // untouched, but any queued deletes are still applied.
            if (freshValues.length > 0) {
                for (final ContentValues value : freshValues) {
                    // Deletes sit before inserts in the list, and applyBatch runs operations in
                    // list order, so the stale-pair deletes never remove a freshly inserted pair.
                    final ContentProviderOperation operation = ContentProviderOperation.newInsert(contentUri).withValues(value).build();
                    operations.add(operation);
                }

                if (tagPairUri != null && tagPairValues != null) {
                    for (final ContentValues value : tagPairValues) {
                        final ContentProviderOperation operation = ContentProviderOperation.newInsert(tagPairUri).withValues(value).build();
                        operations.add(operation);
                    }
                }

                if (apiPairUri != null && apiPairValues != null) {
                    for (final ContentValues value : apiPairValues) {
                        final ContentProviderOperation operation = ContentProviderOperation.newInsert(apiPairUri).withValues(value).build();
                        operations.add(operation);
                    }
                }

                shouldNotifyToUI = true;

                final BookmarkDataKey dataKey = (BookmarkDataKey) request.getParcelable("BOOKMARK_BookamrkDataKey");
                boolean shouldMarkFirstDone = false;

                // Only an unconditioned, empty-range key that starts at the beginning marks the
                // first full fetch done: a null range or a start of 0 sets the flag, and a start
                // of 40 does not.
                if (!dataKey.hasConditions() && dataKey.isRangeEmpty()) {
                    final Range range = dataKey.range;
                    if (range == null || range.start == 0) {
                        shouldMarkFirstDone = true;
                    }
                }

                if (shouldMarkFirstDone) {
                    final String storeSynchronized = "storeSynchronized";
                    // Locking on the interned literal serializes this preference write with any
                    // other block that synchronizes on the same string.
                    synchronized (storeSynchronized.intern()) {
                        App.getPreferenceRepository().setBookmarkFetchFreshFromScratchDone(true);
                    }
                }
            }

            // The authority must match the bookmark provider's, or the resolver cannot route the
            // batch.
            resolver.applyBatch("jp.quatenex.welsalio.android.viewer.provider.bookmark.BookmarkProvider", operations);

            if (shouldNotifyToUI) {
                final String uriMessage = "notifyChange " + contentUri + ", " + tagPairUri
                        + contentUri.equals(BookmarkTable.buildFilterUri(ListItemType.ALL.label));
                // When the main rows went to the ALL filter uri, every filter's uri is notified.
                // Otherwise the written uri and the ALL uri are notified, so the combined list
                // refreshes either way.
                if (contentUri.equals(BookmarkTable.buildFilterUri(ListItemType.ALL.label))) {
                    // push update to each filter uri
                    for (final ListItemType filterUri : ListItemType.values()) {
                        final Uri uri = BookmarkTable.buildFilterUri(filterUri.label);
                        resolver.notifyChange(uri, null);
                    }
                } else {
                    resolver.notifyChange(contentUri, null);

                    final Uri allUri = BookmarkTable.buildFilterUri(ListItemType.ALL.label);
                    resolver.notifyChange(allUri, null);
                }

                if (tagPairUri != null) {
                    resolver.notifyChange(tagPairUri, null);
                }
            }

            // create bundle for responding
            bundle = new Bundle();
            // The raw response goes back to the caller as the result payload.
            bundle.putSerializable(RequestKeys.EXTRA_RESULT_DATA, response);

        } catch (final Exception e) {
            // Every failure, including the ApiExceptions thrown above, leaves wrapped in a new
            // ApiException.
            throw new ApiException(e);

        } finally {
            // Runs on success and on failure alike, so no parsed key carries into the next call.
            dataKey = null;
            // Clears per-call state so the next execute cannot reuse this response's items.
            bookmarkItems = null;
        }
        return bundle;
    }

    /**
     * Called first in execute with the request and the response's result object; a JSONException
     * fails the whole call.
     */
    public abstract void parseResponse(final Request request, final JSONObject decodedObject) throws JSONException;

    /**
     * Target of the main-row inserts and of the change notifications; null fails the call.
     */
    public abstract Uri getContentUri();

    public abstract ContentValues[] getValues();

    public abstract ContentValues[] getTagValues();

    public abstract ContentValues[] getLinkValues();
}
