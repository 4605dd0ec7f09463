/*
 * Syncs the local bookmark tables with one bookmark list response. execute holds a lock and calls
 * loadRequestData to fill dataKey, items and sizeOver from the response. It then builds three
 * delete selections plus three update and three insert value queries over the items. For a
 * sizeOver response it wipes the tables behind the update and insert URIs; otherwise, when items
 * is non-empty, applyOperations turns the queries into a single content-provider batch. Afterwards
 * it stores any historyId, notifies bookmark and tag-pair observers if something was written, and
 * returns the response with a flag telling whether a fetch after the history is still needed. The
 * public fields are working state for one execute call, and items is cleared afterwards.
 */
package app.bookmark.request;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.Operation;
import app.bookmark.loader.query.SelectionQuery;
import app.bookmark.loader.query.ValuesQuery;
import app.bookmark.loader2.BookmarkInsertQuery;
import app.bookmark.loader2.BookmarkQuery;
import app.bookmark.loader2.BookmarkTagInsertQuery;
import app.bookmark.loader2.BookmarkTagUpdateQuery;
import app.bookmark.loader2.BookmarkUpdateQuery;
import app.bookmark.loader2.TagPairInsertQuery;
import app.bookmark.loader2.TagPairUpdateQuery;
import app.bookmark.util.BookmarkUtils;
import vendor.datarequest.core.exception.ApiException;
import bookmark.db.contract.BookmarkContract.BookmarkApiPairTable;
import bookmark.db.contract.BookmarkContract.BookmarkTable;
import bookmark.db.contract.BookmarkContract.BookmarkTagPairTable;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;
import request.RequestKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkSyncTask implements Operation {
    // 동기화 작업
    public ValuesQuery[] insertOperations;

    public ValuesQuery[] updateOperations;

    public SelectionQuery[] deleteOperations;

    public BookmarkDataKey dataKey;

    public List<BookmarkItem> items;

    /**
     * Set from the response's sizeOver flag; true means the local tables are emptied instead of
     * merged.
     */
    public boolean sizeOver = false;

    public Request request;

    /**
     * Adds delete operations that clear existing rows for each bookmark server id found in
     * valuesArray, so the inserts queued right after replace old rows instead of adding to them.
     * operation is the caller's query index: 1 targets the tag-pair table, 2 the API pair table,
     * and any other value adds nothing.
     */
    public final void addDuplicateDeletes(ContentValues[] valuesArray, Uri uri, int operation,
            ArrayList<ContentProviderOperation> finalOperations) {
        HashSet<String> bookmarkServerIds = new HashSet<String>();
        HashSet<String> tagServerIds = new HashSet<String>();

        // Null or empty value arrays add no deletes. The sets drop repeated ids, so three tag-pair
        // rows for bookmark 10 and one for bookmark 11 yield just two deletes.
        if (valuesArray != null && valuesArray.length > 0) {
            int valueLength = valuesArray.length;
            for (int j = 0; j < valueLength; j++) {
                if (operation == 1) {
                    bookmarkServerIds
                            .add(valuesArray[j]
                                    .getAsString(BookmarkTagPairTable.BookmarkTagPairColumn.BOOKMARK_SERVER_ID
                                            .columnName));
                } else if (operation == 2) {
                    tagServerIds
                            .add(valuesArray[j]
                                    .getAsString(BookmarkApiPairTable.BookmarkApiPairColumn.BOOKMARK_SERVER_ID
                                            .columnName));
                }

            }

            if (operation == 1) {
                for (String serverId : bookmarkServerIds) {
                    finalOperations
                            .add(ContentProviderOperation
                                    .newDelete(uri)
                                    .withSelection(
                                            BookmarkTagPairTable.BookmarkTagPairColumn.BOOKMARK_SERVER_ID
                                                    .columnName + " = ?", new String[] {
                                                serverId
                                            }).build());
                }
            } else if (operation == 2) {
                // For link rows, each delete removes only rows with a tag id other than 1 or a
                // non-empty search text; rows whose tag id is 1 and whose search text is empty are
                // kept.
                for (String serverId : tagServerIds) {
                    finalOperations
                            .add(ContentProviderOperation
                                    .newDelete(uri)
                                    .withSelection(
                                            BookmarkApiPairTable.BookmarkApiPairColumn.BOOKMARK_SERVER_ID
                                                    .columnName
                                                    + " = ? AND ("
                                                    + BookmarkApiPairTable.BookmarkApiPairColumn.TAG_SERVER_ID
                                                            .columnName
                                                    + " != "
                                                    + 1L
                                                    + " OR "
                                                    + BookmarkApiPairTable.BookmarkApiPairColumn.SEARCH_TEXT
                                                            .columnName + " != '' )",
                                            new String[] {
                                                serverId
                                            }).build());
                }
            }
        }
    }

    public void loadRequestData(Request request, JSONObject result) throws JSONException {
        dataKey = request.e_3.getParcelable("BOOKMARK_BookamrkDataKey");
        List<BookmarkItem> items = BookmarkUtils.parseBookmarks(result);

        // A sizeOver of true also clears the fresh-from-scratch-done preference, which execute
        // later turns into its fetch-after-history flag.
        if (result != null && result.has("sizeOver")) {
            sizeOver = result.getBoolean("sizeOver");
            if (sizeOver) {
                App.getPreferenceRepository().setBookmarkFetchFreshFromScratchDone(false);
            }
        }

        items.size();
        items.toString();

        this.items = items;
    }

    @Override
    public Bundle execute(Context context, Request request,
            BookmarkTagApi.Response response) throws ApiException {
        this.request = request;

        // Every exception thrown inside, including JSON and batch failures, reaches the caller
        // wrapped in ApiException.
        try {
            //
            // Work on local database
            //
            ContentResolver provider = context.getContentResolver();
            Bundle operationResult = new Bundle();
            // Synchronizes on an interned string literal, so every block locking the same literal
            // runs one at a time, keeping concurrent syncs from interleaving their reads and batch
            // writes.
            synchronized ("storeSynchronized") {
                loadRequestData(request, response.result);
                /*
                 * 1. 리스트 가져와서 sync를 맞춘다.
                 * 2. sizeOver일경우 그냥 모든걸 지운다.
                 * 3. historyId가 있을경우 preference에 저장한다.
                 */

                boolean historyIdFound = false;
                Long historyId = null;
                JSONObject result = response.result;
                // historyId is read only when the key exists; a value that can't be read as a long
                // makes getLong throw, which ends the sync as an ApiException.
                if (result != null && result.has("historyId")) {
                    historyId = result.getLong("historyId");
                    historyIdFound = true;
                }

                // The order of these arrays matters: applyOperations passes each index to
                // addDuplicateDeletes, where indexes 1 and 2 pick the tag-pair and API pair delete
                // rules, and it treats index 0 of the updates as the only real update.
                deleteOperations = new SelectionQuery[] {
                        BookmarkQuery.createSelection(items),
                        new BookmarkQuery.BookmarkItemSelection(items),
                        new BookmarkQuery.DeletedBookmarkSelection(items)
                };

                updateOperations = new ValuesQuery[] {
                        new BookmarkUpdateQuery(items), new TagPairUpdateQuery(items),
                        new BookmarkTagUpdateQuery(items)
                };

                insertOperations = new ValuesQuery[] {
                        new BookmarkInsertQuery(items), new TagPairInsertQuery(items),
                        new BookmarkTagInsertQuery(items)
                };

                boolean needNotify = false;

                // A sizeOver response ignores the parsed items: each URI from the update and
                // insert queries gets a delete with no selection, removing every row behind it,
                // and nothing is inserted.
                if (sizeOver) {
                    // 모든 정보를 삭제한다.
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                    // Deletes at index 1 and 2 are queued only when the index 0 URI is non-null.
                    if (updateOperations[0].getUri() != null) {
                        ops.add(ContentProviderOperation.newDelete(updateOperations[0].getUri())
                                .build());
                        if (updateOperations[1] != null) {
                            ops.add(ContentProviderOperation.newDelete(updateOperations[1].getUri())
                                    .build());
                        }
                        if (updateOperations[2] != null) {
                            ops.add(ContentProviderOperation.newDelete(updateOperations[2].getUri())
                                    .build());
                        }
                        needNotify = true;
                    }

                    if (insertOperations[0].getUri() != null) {
                        ops.add(ContentProviderOperation.newDelete(insertOperations[0].getUri())
                                .build());
                        if (insertOperations[1] != null) {
                            ops.add(ContentProviderOperation.newDelete(insertOperations[1].getUri())
                                    .build());
                        }
                        if (insertOperations[2] != null) {
                            ops.add(ContentProviderOperation.newDelete(insertOperations[2].getUri())
                                    .build());
                        }
                    }

                    if (ops.size() > 0) {
                        // The wipe runs as one batch on the bookmark provider's authority, and
                        // only when at least one delete was queued.
                        provider.applyBatch(
                                "jp.quatenex.welsalio.android.viewer.provider.bookmark.BookmarkProvider", ops);
                        needNotify = true;
                    }
                } else {
                    // An empty list outside sizeOver changes nothing and sends no notifications.
                    if (items.size() > 0) {
                        applyOperations(provider);
                        needNotify = true;
                    }
                }

                // 히스토리 아이디가 있을 경우, 기기의 히스토리 아이디를 갱신한다.
                if (historyIdFound && historyId != null) {
                    App.getPreferenceRepository().setBookmarkSyncHistoryId(historyId);
                }
                if (needNotify) {
                    provider.notifyChange(BookmarkTable.BOOKMARK_URI, null);
                    provider.notifyChange(BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, null);
                }

                operationResult.putSerializable(RequestKeys.EXTRA_RESULT_DATA, response);
                // After a sizeOver response, loadRequestData has cleared the fresh-from-scratch
                // preference, so this flag then asks the caller for a further fetch.
                operationResult.putBoolean(
                        RequestKeys.EXTRA_FETCH_AFTER_HISTORY_REQUIRED,
                        !App.getPreferenceRepository().getBookmarkFetchFreshFromScratchDone());
            }

            return operationResult;
        } catch (Exception e) {
            throw new ApiException(e);
        } finally {
            // Runs on success and failure alike, so the item list never outlives the call.
            items = null;
        }

    }

    /**
     * Collects all queued work into one list and applies it with a single applyBatch call, which
     * runs operations in list order. All selection deletes come first, then the update-query rows,
     * then the insert-query rows, with each query's replacement deletes placed just before its own
     * rows.
     */
    public void applyOperations(ContentResolver provider) throws OperationApplicationException,
            RemoteException {
        ArrayList<ContentProviderOperation> finalOperations = new ArrayList<ContentProviderOperation>();

        // 먼저 모든 삭제작업을 한후 업데이이트를 한다.
        for (int i = 0, len = deleteOperations.length; i < len; i++) {
            Uri uri = deleteOperations[i].getUri();
            String selection = deleteOperations[i].getSelection();
            String[] selectionArgs = deleteOperations[i].getSelectionArgs();
            // Queries with a null URI are skipped in every group.
            if (uri != null) {
                finalOperations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection(selection, selectionArgs).build());
            }
        }
        for (int i = 0, len = updateOperations.length; i < len; i++) {
            Uri uri = updateOperations[i].getUri();
            String selection = updateOperations[i].getSelection();
            if (uri != null) {
                ContentValues[] valuesArray = updateOperations[i].getValues();

                // Queued before this query's rows so old rows for the same bookmark ids are gone
                // when the new ones are inserted.
                addDuplicateDeletes(valuesArray, uri, i, finalOperations);

                if (valuesArray != null && valuesArray.length > 0) {
                    int valueLength = valuesArray.length;
                    for (int j = 0; j < valueLength; j++) {
                        Builder builder;
                        // Only index 0 becomes a real update, matched by selection arguments
                        // derived from each row; the other update queries are inserted, relying on
                        // the deletes just queued to avoid duplicate rows.
                        if (i == 0) {
                            String[] selectionArgs = updateOperations[i].getSelectionArgs(valuesArray[j]);
                            builder = ContentProviderOperation.newUpdate(uri);
                            builder.withValues(valuesArray[j]).withSelection(selection,
                                    selectionArgs);
                        } else {
                            builder = ContentProviderOperation.newInsert(uri).withValues(
                                    valuesArray[j]);
                        }
                        finalOperations.add(builder.build());
                    }
                }
            }
        }
        // Same pattern as the update loop, but every row here is a plain insert.
        for (int i = 0, len = insertOperations.length; i < len; i++) {
            Uri uri = insertOperations[i].getUri();
            if (uri != null) {
                ContentValues[] valuesArray = insertOperations[i].getValues();
                // 기존의 데이터를 지우게 만든다.
                addDuplicateDeletes(valuesArray, uri, i, finalOperations);
                if (valuesArray != null && valuesArray.length > 0) {
                    int valueLength = valuesArray.length;
                    for (int j = 0; j < valueLength; j++) {
                        finalOperations
                                .add(ContentProviderOperation.newInsert(uri)
                                        .withValues(valuesArray[j]).build());
                    }
                }
            }
        }

        try {
            ContentProviderResult[] results = provider.applyBatch(
                    "jp.quatenex.welsalio.android.viewer.provider.bookmark.BookmarkProvider", finalOperations);
            if (results != null) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0, len = results.length; i < len; i++) {
                    builder.append(results[i].toString());
                }
                builder.toString();
            }
        } catch (SQLiteConstraintException e) {
            if (e.getMessage() != null && e.getMessage().contains("not unique")) {
            }
            // Unique-constraint failures are rethrown unchanged, and execute wraps them in
            // ApiException.
            throw e;
        }
    }
}
