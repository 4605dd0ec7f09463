/*
 * Builds the SQL selections, argument arrays and loaders used to read, filter and delete bookmark
 * rows through the content URIs in BookmarkContract. A static initializer assembles reusable
 * selection fragments once. createCursorLoader and createDataLoader combine those fragments for a
 * BookmarkDataKey, choosing a branch from the requested media type, whether the key has
 * conditions, whether its search text is empty and whether its tag id is zero. Each branch pairs
 * its selection with an argument array whose order must match its ? placeholders from left to
 * right. The nested SelectionQuery classes turn a BookmarkItem list into an OR-joined server id
 * selection against one table each, while the static delete helpers call ContentResolver directly.
 */
package app.bookmark.loader2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.bookmark.loader.QueryLoader;
import app.bookmark.loader.query.SelectionQuery;
import e.c.b.a.b.c.b.d.type.ListItemType;
import bookmark.db.contract.BookmarkContract;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;

public class BookmarkQuery {
    /**
     * Holds two placeholders, bound as tag id and then search text, so every argument array lists
     * those two values in that order.
     */
    public static final String tagOrSearchSelection;
    /**
     * Has no placeholders: it matches api pair rows of the ALL type whose tag server id is the
     * literal 1 and whose search text is the empty string.
     */
    public static final String emptySearchSelection;
    /**
     * Orders rows by the bookmark server id, highest first; every loader built here uses this
     * order.
     */
    public static final String sortOrder;
    /**
     * Writes ALL.id into the SQL as a literal, so it adds no placeholder and needs no argument.
     */
    public static final String allTypeSelection;
    public static final String notAllTypeSelection;
    /**
     * Starts with its own " AND ", so callers append it straight after the rest of the selection
     * with no joiner.
     */
    public static final String thumbnailTypeSelection;

    /**
     * Builds a QueryLoader over the whole tag pair table with its projection and no selection,
     * arguments or sort order, on the application context. The row-to-holder conversion is not
     * passed to the constructor; it is assigned to the converter field before the loader is
     * returned.
     */
    public static QueryLoader<CacheHolder> createTagPairCacheLoader(Context paramContext, QueryLoader.CursorConverter<CacheHolder> holderBuilder)
    {
        QueryLoader<CacheHolder> loader = new QueryLoader<>(paramContext.getApplicationContext(), BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI,
                BookmarkContract.BookmarkTagPairTable.PROJECTION, null, null, null, null);
        loader.converter = holderBuilder;
        return loader;
    }

    /**
     * Reads only the current row, so the cursor must already be positioned on a valid row.
     */
    public static long getServerId(Cursor paramCursor)
    {
        // column 1 holds the bookmark server id
        return paramCursor.getLong(1);
    }

    /**
     * Scans from the first row and returns the same cursor object, left on the first row whose
     * column 1 equals paramLong. An empty cursor fails moveToFirst and gives null; a scan with no
     * match also gives null, with the cursor moved past its last row.
     */
    public static Cursor findByServerId(Cursor data, long paramLong)
    {
        boolean found = false;
        if (data.moveToFirst()) {
            do
            {
                if (data.getInt(1) == paramLong) {
                    found = true;
                    break;
                }
            } while (data.moveToNext());
        }
        if (found) {
            return data;
        }
        return null;
    }

    /**
     * Deletes tag pair rows whose bookmark server id is in paramSet, using one placeholder per id.
     */
    public static void deleteBookmarks(Context context, Set<Long> paramSet)
    {
        int i = paramSet.size();
        // An empty set returns before any delete is issued, so no call with an empty selection
        // reaches the provider.
        if (i == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer(512);
        // Emits one "= ?" term per id, joined by OR; for a set of two ids the selection reads "col
        // = ?  OR col = ? ".
        for (int j = 0; j < i; j++)
        {
            sb.append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName).append(" = ? ");
            if (j < i - 1) {
                sb.append(" OR ");
            }
        }
        // Both loops run over paramSet.size(), so the argument count always equals the placeholder
        // count; arguments follow the set's iteration order, e.g. {"7", "9"} for ids 7 and 9.
        String[] paramSelectionArgs = new String[paramSet.size()];
        int paramSelectionArgsIndex = 0;
        Iterator localIterator = paramSet.iterator();
        while (localIterator.hasNext())
        {
            Long localLong = (Long)localIterator.next();
            paramSelectionArgs[paramSelectionArgsIndex] = Long.toString(localLong.longValue());
            paramSelectionArgsIndex += 1;
        }
        context.getContentResolver().delete(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, sb.toString(), paramSelectionArgs);
    }

    /**
     * Passes a null selection to each delete, which removes every row; the tag pair, bookmark and
     * api pair tables are cleared in that order.
     */
    public static void clearAllBookmarks(Context paramContext)
    {
        ContentResolver localContentResolver = paramContext.getApplicationContext().getContentResolver();
        localContentResolver.delete(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, null, null);
        localContentResolver.delete(BookmarkContract.BookmarkTable.BOOKMARK_URI, null, null);
        localContentResolver.delete(BookmarkContract.BookmarkApiPairTable.BOOKMARK_API_PAIR_URI, null, null);
    }

    /**
     * Chooses one of seven selection shapes from the key and returns a CursorLoader on the
     * application context. All shapes share the same URI, projection, sort order and trailing
     * thumbnail filter; they differ only in the selection and its arguments.
     */
    public static CursorLoader createCursorLoader(Context paramContext, BookmarkDataKey key)
    {
        Context appContext = paramContext.getApplicationContext();
        ListItemType itemType = key.requestMediaType;
        Uri localUri;
        String[] projection;
        String sortOrder;
        StringBuilder sb;
        // For the ALL type, the type check is an inlined literal, so the argument arrays in this
        // branch start with the tag id rather than a type id.
        if (itemType == ListItemType.ALL) {
            if ((key.hasConditions()) && (key.isSearchTextEmpty()))
            {
                // A zero tag id uses "is null" on the tag pair column, so no third placeholder is
                // added and two arguments suffice.
                if (key.tagId == 0L)
                {
                    localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                    projection = BookmarkContract.BookmarkTable.PROJECTION;
                    StringBuilder where = new StringBuilder();
                    where.append(allTypeSelection).append(" AND  (  ( ").append(tagOrSearchSelection).append(" ) OR ( ")
                            .append(emptySearchSelection).append(" AND ").append("bookmarkTagPair").append(".").append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_SERVER_ID.columnName)
                            .append(" is null  )  ) ").append(thumbnailTypeSelection);
                    // Binds tagId and search text to the two placeholders inside
                    // tagOrSearchSelection; the other fragments here carry none.
                    java.lang.String[] arrayOfString = { Long.toString(key.tagId), key.getSearchText() };
                    sortOrder = BookmarkQuery.sortOrder;
                    return new CursorLoader(appContext, localUri, projection, where.toString(), arrayOfString, sortOrder);
                }
                // A nonzero tag id adds a "= ?" on the tag pair column after the fragment's two
                // placeholders. For tagId 5 the arguments are {"5", searchText, "5"}, the last one
                // bound to that trailing term.
                localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                projection = BookmarkContract.BookmarkTable.PROJECTION;
                sb = new StringBuilder();
                sb.append("bookmarkApiPair").append(".").append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.TYPE_CODE.columnName).append(" = ")
                        .append(ListItemType.ALL.id).append(" AND  (  ( ").append(tagOrSearchSelection).append(" ) OR ( ")
                        .append(emptySearchSelection).append(" AND ").append("bookmarkTagPair").append(".").append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_SERVER_ID.columnName)
                        .append(" = ?  )  ) ").append(thumbnailTypeSelection);
                String[] arrayOfString1 = { Long.toString(key.tagId), key.getSearchText(), Long.toString(key.tagId) };
                sortOrder = BookmarkQuery.sortOrder;
                return new CursorLoader(appContext, localUri, projection, sb.toString(), arrayOfString1, sortOrder);
            }
            // Reached when the key has no conditions or its search text is not empty; only rows
            // matching the key's tag id and search text exactly are kept.
            localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
            projection = BookmarkContract.BookmarkTable.PROJECTION;
            sb = new StringBuilder();
            sb.append(allTypeSelection).append(" AND ").append(tagOrSearchSelection).append(thumbnailTypeSelection);
            String[] arrayOfString2 = { Long.toString(key.tagId), key.getSearchText() };
            sortOrder = BookmarkQuery.sortOrder;
            return new CursorLoader(appContext, localUri, projection, sb.toString(), arrayOfString2, sortOrder);
        }
        // For any other type, the bookmark's own type code is the first placeholder, so every
        // argument array below begins with itemType.id.
        if (key.hasConditions())
        {
            if (key.isSearchTextEmpty())
            {
                // The second disjunct falls back to ALL-type api pair rows with tag 1 and empty
                // search, limited by the "is null" test on the tag pair column.
                if (key.tagId == 0L)
                {
                    localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                    projection = BookmarkContract.BookmarkTable.PROJECTION;
                    sb = new StringBuilder();
                    sb.append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName).append(" = ?  AND (  ( ")
                            .append(notAllTypeSelection).append(" AND ").append(tagOrSearchSelection)
                            .append(" ) OR ( ").append(emptySearchSelection).append(" AND ").append("bookmarkTagPair").append(".").append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_SERVER_ID.columnName)
                            .append(" is null  )  ) ").append(thumbnailTypeSelection);
                    String[] arrayOfString3 = { Integer.toString(itemType.id), Long.toString(key.tagId), key.getSearchText() };
                    sortOrder = BookmarkQuery.sortOrder;
                    return new CursorLoader(appContext, localUri, projection, sb.toString(), arrayOfString3, sortOrder);
                }
                // Four placeholders in this order: type id, tag id, search text, then tag id again
                // for the tag pair column.
                localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                projection = BookmarkContract.BookmarkTable.PROJECTION;
                sb = new StringBuilder();
                sb.append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName).append(" = ?  AND (  ( ")
                        .append(notAllTypeSelection).append(" AND ").append(tagOrSearchSelection)
                        .append(" ) OR ( ").append(emptySearchSelection).append(" AND ").append("bookmarkTagPair").append(".").append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_SERVER_ID.columnName)
                        .append(" = ?  )  ) ").append(thumbnailTypeSelection);
                String[] arrayOfString4 = { Integer.toString(itemType.id), Long.toString(key.tagId), key.getSearchText(), Long.toString(key.tagId) };
                sortOrder = BookmarkQuery.sortOrder;
                return new CursorLoader(appContext, localUri, projection, sb.toString(), arrayOfString4, sortOrder);
            }
            // Search text is present, so only the exact tag and search match applies, with no
            // fallback disjunct.
            localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
            projection = BookmarkContract.BookmarkTable.PROJECTION;
            sb = new StringBuilder();
            sb.append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName).append(" = ?  AND (  ( ")
                    .append(notAllTypeSelection).append(" AND ").append(tagOrSearchSelection)
                    .append(" )  ) ").append(thumbnailTypeSelection);
            String[] arrayOfString5 = { Integer.toString(itemType.id), Long.toString(key.tagId), key.getSearchText() };
            sortOrder = BookmarkQuery.sortOrder;
            return new CursorLoader(appContext, localUri, projection, sb.toString(), arrayOfString5, sortOrder);
        }
        // A key without conditions accepts either the exact tag and search match or the
        // emptySearchSelection rows, with no tag pair test.
        localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
        projection = BookmarkContract.BookmarkTable.PROJECTION;
        sb = new StringBuilder();
        sb.append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName).append(" = ?  AND (  ( ")
                .append(notAllTypeSelection).append(" AND ").append(tagOrSearchSelection)
                .append(" ) OR ( ").append(emptySearchSelection).append(" )  ) ").append(thumbnailTypeSelection);
        String[] arrayOfString6 = { Integer.toString(itemType.id), Long.toString(key.tagId), key.getSearchText() };
        sortOrder = BookmarkQuery.sortOrder;
        return new CursorLoader(appContext, localUri, projection, sb.toString(), arrayOfString6, sortOrder);
    }

    // Same selections as createCursorLoader, without the thumbnail filter
    public static <M> QueryLoader<M> createDataLoader(Context paramContext, BookmarkDataKey key,
            QueryLoader.CursorConverter<M> dataBuilder, QueryLoader.CancelListener callback)
    {
        // Unlike createCursorLoader, this passes paramContext to QueryLoader unchanged and
        // forwards the cancel callback.
        ListItemType itemType = key.requestMediaType;
        QueryLoader<M> loader;
        Uri localUri;
        String[] projection;
        String sortOrder;
        StringBuilder sb;
        if (itemType == ListItemType.ALL) {
            if ((key.hasConditions()) && (key.isSearchTextEmpty()))
            {
                if (key.tagId == 0L)
                {
                    localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                    projection = BookmarkContract.BookmarkTable.PROJECTION;
                    sb = new StringBuilder();
                    // Adds one extra pair of parentheses around the OR group, which leaves the
                    // logic unchanged; the argument order is the same as in the cursor loader.
                    sb.append(allTypeSelection).append(" AND  (  (  ( ").append(tagOrSearchSelection).append(" ) OR ( ")
                            .append(emptySearchSelection).append(" AND ").append("bookmarkTagPair").append(".").append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_SERVER_ID.columnName)
                            .append(" is null  )  )  ) ");
                    String[] selectionArgs = { Long.toString(key.tagId), key.getSearchText() };
                    sortOrder = BookmarkQuery.sortOrder;
                    loader = new QueryLoader<>(paramContext, localUri, projection, sb.toString(), selectionArgs, sortOrder, callback);
                }
                else
                {
                    localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                    projection = BookmarkContract.BookmarkTable.PROJECTION;
                    sb = new StringBuilder();
                    sb.append("bookmarkApiPair").append(".").append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.TYPE_CODE.columnName).append(" = ")
                            .append(ListItemType.ALL.id).append(" AND  (  ( ").append(tagOrSearchSelection).append(" ) OR ( ")
                            .append(emptySearchSelection).append(" AND ").append("bookmarkTagPair").append(".").append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_SERVER_ID.columnName)
                            .append(" = ?  )  ) ");
                    // The trailing tag id binds the "= ?" on the tag pair column, giving three
                    // arguments for three placeholders.
                    String[] selectionArgs = { Long.toString(key.tagId), key.getSearchText(), Long.toString(key.tagId) };
                    sortOrder = BookmarkQuery.sortOrder;
                    loader = new QueryLoader<>(paramContext, localUri, projection, sb.toString(), selectionArgs, sortOrder, callback);
                }
            }
            else
            {
                localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                projection = BookmarkContract.BookmarkTable.PROJECTION;
                sb = new StringBuilder();
                sb.append(allTypeSelection).append(" AND ").append(tagOrSearchSelection);
                String[] selectionArgs = { Long.toString(key.tagId), key.getSearchText() };
                sortOrder = BookmarkQuery.sortOrder;
                loader = new QueryLoader<>(paramContext, localUri, projection, sb.toString(), selectionArgs, sortOrder, callback);
            }
        }
        else if (key.hasConditions())
        {
            if (key.isSearchTextEmpty())
            {
                if (key.tagId == 0L)
                {
                    localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                    projection = BookmarkContract.BookmarkTable.PROJECTION;
                    sb = new StringBuilder();
                    sb.append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName).append(" = ?  AND (  ( ")
                            .append(notAllTypeSelection).append(" AND ").append(tagOrSearchSelection)
                            .append(" ) OR ( ").append(emptySearchSelection).append(" AND ").append("bookmarkTagPair").append(".").append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_SERVER_ID.columnName)
                            .append(" is null  )  ) ");
                    String[] selectionArgs = { Integer.toString(itemType.id), Long.toString(key.tagId), key.getSearchText() };
                    sortOrder = BookmarkQuery.sortOrder;
                    loader = new QueryLoader<>(paramContext, localUri, projection, sb.toString(), selectionArgs, sortOrder, callback);
                }
                else
                {
                    localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                    projection = BookmarkContract.BookmarkTable.PROJECTION;
                    sb = new StringBuilder();
                    sb.append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName).append(" = ?  AND (  ( ")
                            .append(notAllTypeSelection).append(" AND ").append(tagOrSearchSelection)
                            .append(" ) OR ( ").append(emptySearchSelection).append(" AND ").append("bookmarkTagPair").append(".").append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_SERVER_ID.columnName)
                            .append(" = ?  )  ) ");
                    // Type id, tag id, search text, tag id: one argument per placeholder, left to
                    // right.
                    String[] selectionArgs = { Integer.toString(itemType.id), Long.toString(key.tagId), key.getSearchText(), Long.toString(key.tagId) };
                    sortOrder = BookmarkQuery.sortOrder;
                    loader = new QueryLoader<>(paramContext, localUri, projection, sb.toString(), selectionArgs, sortOrder, callback);
                }
            }
            else
            {
                localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
                projection = BookmarkContract.BookmarkTable.PROJECTION;
                sb = new StringBuilder();
                sb.append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName).append(" = ?  AND (  ( ")
                        .append(notAllTypeSelection).append(" AND ").append(tagOrSearchSelection)
                        .append(" )  ) ");
                String[] selectionArgs = { Integer.toString(itemType.id), Long.toString(key.tagId), key.getSearchText() };
                sortOrder = BookmarkQuery.sortOrder;
                loader = new QueryLoader<>(paramContext, localUri, projection, sb.toString(), selectionArgs, sortOrder, callback);
            }
        }
        else
        {
            localUri = BookmarkContract.BookmarkTable.buildFilterUri(itemType.label);
            projection = BookmarkContract.BookmarkTable.PROJECTION;
            sb = new StringBuilder();
            sb.append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName).append(" = ?  AND (  ( ")
                    .append(notAllTypeSelection).append(" AND ").append(tagOrSearchSelection)
                    .append(" ) OR ( ").append(emptySearchSelection).append(" )  ) ");
            // No conditions: exact match OR the emptySearchSelection rows, three arguments as in
            // the matching cursor loader branch.
            String[] selectionArgs = { Integer.toString(itemType.id), Long.toString(key.tagId), key.getSearchText() };
            sortOrder = BookmarkQuery.sortOrder;
            loader = new QueryLoader<>(paramContext, localUri, projection, sb.toString(), selectionArgs, sortOrder, callback);
        }
        // Every branch above assigns loader, so the converter is set once here on whichever loader
        // was built.
        loader.converter = dataBuilder;
        return loader;
    }

    /**
     * Wraps the list in a ChangedBookmarkSelection, which keeps only items with a DELETE or
     * DELETED history type.
     */
    public static SelectionQuery createSelection(List<BookmarkItem> paramList)
    {
        return new ChangedBookmarkSelection(paramList);
    }

    /**
     * Order matters here: allTypeSelection must be built before emptySearchSelection, which copies
     * its text; assigning it later would embed null into the string.
     */
    static
    {
        StringBuilder localStringBuilder3 = new StringBuilder();
        localStringBuilder3.append("(").append("bookmarkApiPair").append(".").append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.TYPE_CODE.columnName).append(" = ")
                .append(ListItemType.ALL.id).append(")");
        allTypeSelection = localStringBuilder3.toString();
        StringBuilder localStringBuilder4 = new StringBuilder();
        localStringBuilder4.append("(").append("bookmarkApiPair").append(".").append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.TYPE_CODE.columnName).append(" != ")
                .append(ListItemType.ALL.id).append(")");
        notAllTypeSelection = localStringBuilder4.toString();
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(" ( ").append("bookmarkApiPair").append(".").append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.TAG_SERVER_ID.columnName)
                .append(" = ? ").append(" AND ").append("bookmarkApiPair").append(".").append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.SEARCH_TEXT.columnName)
                .append(" = ? ").append(" ) ");
        tagOrSearchSelection = selectionBuilder.toString();
        StringBuilder localStringBuilder = new StringBuilder();
        // Embeds allTypeSelection, so this fragment also limits rows to the ALL api pair type,
        // even inside the type-specific loaders.
        localStringBuilder.append(" (").append(allTypeSelection).append(" AND ").append("bookmarkApiPair").append(".").append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.TAG_SERVER_ID.columnName)
                .append(" = 1 ").append(" AND ").append("bookmarkApiPair").append(".").append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.SEARCH_TEXT.columnName)
                .append(" = '' ").append(" ) ");
        emptySearchSelection = localStringBuilder.toString();
        StringBuilder localStringBuilder2 = new StringBuilder();
        localStringBuilder2.append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.SERVER_ID.columnName).append(" desc ");
        sortOrder = localStringBuilder2.toString();
        // Only tweets with images, quotes and photos that have a thumbnail
        StringBuilder localStringBuilder5 = new StringBuilder();
        // Compares type codes against enum ids written in as literals, and the content type
        // against the quoted literal 'I', so this fragment adds no placeholders.
        localStringBuilder5.append(" AND ( ( ").append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName)
                .append(" = ").append(ListItemType.TWEET.id).append(" AND ").append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.THUMBNAIL_URL.columnName)
                .append(" is not null ").append(" AND ").append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TWITTER_CONTENT_TYPE.columnName)
                .append(" = 'I' )  OR ( ").append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName)
                .append(" = ").append(ListItemType.QUOTE.id).append(" AND ").append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.THUMBNAIL_URL.columnName)
                .append(" is not null )  OR (").append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.TYPE_CODE.columnName)
                .append(" = ").append(ListItemType.PHOTO.id).append(" AND ").append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.THUMBNAIL_URL.columnName)
                .append(" is not null )  ) ");
        thumbnailTypeSelection = localStringBuilder5.toString();
    }

    /**
     * Selects bookmark table rows by server id, keeping only the server ids of items whose history
     * type is DELETE or DELETED.
     */
    public static class ChangedBookmarkSelection implements SelectionQuery {
        public final List<Long> serverIds;

        public ChangedBookmarkSelection(List<BookmarkItem> bookmarkItems) {
            serverIds = new ArrayList();
            Iterator localIterator = bookmarkItems.iterator();
            while (localIterator.hasNext())
            {
                BookmarkItem localBookmarkItem = (BookmarkItem)localIterator.next();
                // Skips any item whose history type is neither DELETE nor DELETED.
                if ((localBookmarkItem.getHistoryType() != jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem.BookmarkHistoryType.DELETE) &&
                        (localBookmarkItem.getHistoryType() != jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem.BookmarkHistoryType.DELETED)) {
                    continue;
                }
                serverIds.add(Long.valueOf(localBookmarkItem.getServerId()));
            }
        }

        @Override
        public Uri getUri()
        {
            // Returns null when no ids were kept, so this query has no URI to run against.
            if (serverIds.size() <= 0) {
                return null;
            }
            return BookmarkContract.BookmarkTable.BOOKMARK_URI;
        }

        @Override
        public String getSelection()
        {
            // Uses the bare server id column with no table prefix, one "= ?" per id joined by OR;
            // an empty list gives an empty string.
            int i = serverIds.size();
            StringBuffer sb = new StringBuffer(256);
            for (int j = 0; j < i; j++)
            {
                sb.append(BookmarkContract.BookmarkTable.BookmarkColumn.SERVER_ID.columnName).append(" = ? ");
                if (j < i - 1) {
                    sb.append(" OR ");
                }
            }
            return sb.toString();
        }

        @Override
        public String[] getSelectionArgs()
        {
            int i = 0;
            // Fills the arguments in serverIds list order, which matches the placeholder order
            // from getSelection.
            String[] paramSelectionArgs = new String[serverIds.size()];
            Iterator localIterator = serverIds.iterator();
            while (localIterator.hasNext())
            {
                Long localLong = (Long)localIterator.next();
                paramSelectionArgs[i] = Long.toString(localLong.longValue());
                i += 1;
            }
            return paramSelectionArgs;
        }
    }

    /**
     * Selects tag pair rows by bookmark server id for every item in the list, whatever its history
     * type.
     */
    public static class BookmarkItemSelection implements SelectionQuery
    {
        public final List<Long> serverIds;

        @Override
        public Uri getUri()
        {
            // Returns the tag pair URI only when at least one id was collected; an empty list
            // gives null.
            if (serverIds.size() > 0) {
                return BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI;
            }
            return null;
        }

        public BookmarkItemSelection(List<BookmarkItem> paramList)
        {
            serverIds = new ArrayList();
            Iterator localIterator = paramList.iterator();
            while (localIterator.hasNext())
            {
                BookmarkItem localBookmarkItem = (BookmarkItem)localIterator.next();
                serverIds.add(Long.valueOf(localBookmarkItem.getServerId()));
            }
        }

        @Override
        public String getSelection()
        {
            // Builds the same OR chain as deleteBookmarks, against the tag pair bookmark server id
            // column.
            int i = serverIds.size();
            StringBuffer sb = new StringBuffer(512);
            for (int j = 0; j < i; j++)
            {
                sb.append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName).append(" = ? ");
                if (j < i - 1) {
                    sb.append(" OR ");
                }
            }
            return sb.toString();
        }

        @Override
        public String[] getSelectionArgs()
        {
            int i = 0;
            // The array length equals serverIds.size(), so it matches the placeholder count from
            // getSelection.
            String[] paramSelectionArgs = new String[serverIds.size()];
            Iterator localIterator = serverIds.iterator();
            while (localIterator.hasNext())
            {
                Long localLong = (Long)localIterator.next();
                paramSelectionArgs[i] = Long.toString(localLong.longValue());
                i += 1;
            }
            return paramSelectionArgs;
        }
    }

    /**
     * Selects api pair rows by bookmark server id, keeping only items whose history type is
     * DELETE.
     */
    public static final class DeletedBookmarkSelection implements SelectionQuery
    {
        public final List<Long> serverIds;

        @Override
        public Uri getUri()
        {
            if (serverIds.size() > 0) {
                return BookmarkContract.BookmarkApiPairTable.BOOKMARK_API_PAIR_URI;
            }
            return null;
        }

        public DeletedBookmarkSelection(List<BookmarkItem> paramList)
        {
            serverIds = new ArrayList();
            Iterator localIterator = paramList.iterator();
            while (localIterator.hasNext())
            {
                BookmarkItem localBookmarkItem = (BookmarkItem)localIterator.next();
                // Unlike ChangedBookmarkSelection, items marked DELETED are skipped here, and only
                // DELETE is kept.
                if (localBookmarkItem.getHistoryType() != jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem.BookmarkHistoryType.DELETE) {
                    continue;
                }
                serverIds.add(Long.valueOf(localBookmarkItem.getServerId()));
            }
        }

        @Override
        public String getSelection()
        {
            int i = serverIds.size();
            StringBuffer sb = new StringBuffer(512);
            for (int j = 0; j < i; j++)
            {
                // One "= ?" on the api pair bookmark server id column per kept id, joined by OR.
                sb.append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName).append(" = ? ");
                if (j < i - 1) {
                    sb.append(" OR ");
                }
            }
            return sb.toString();
        }

        @Override
        public String[] getSelectionArgs()
        {
            int i = 0;
            // Arguments follow serverIds order, one per placeholder.
            String[] paramSelectionArgs = new String[serverIds.size()];
            Iterator localIterator = serverIds.iterator();
            while (localIterator.hasNext())
            {
                Long localLong = (Long)localIterator.next();
                paramSelectionArgs[i] = Long.toString(localLong.longValue());
                i += 1;
            }
            return paramSelectionArgs;
        }
    }
}
