/*
 * Turns a bookmark list response into content-provider rows. parseResponse reads the request's
 * BookmarkDataKey and the parsed BookmarkItem list into the dataKey and bookmarkItems fields. The
 * other overrides derive everything from that shared state: the target filter URI, the bookmark
 * rows, the tag-pair rows and the API link rows. parseResponse has to run first, since every
 * getter returns null while no item list (or, for the URI, no key) has been stored.
 */
package app.bookmark.request;

import android.content.ContentValues;
import android.net.Uri;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.base.BaseBatchOperation;
import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.bookmark.util.BookmarkUtils;
import e.c.b.a.b.c.b.d.type.ListItemType;
import bookmark.db.contract.BookmarkContract.BookmarkApiPairTable;
import bookmark.db.contract.BookmarkContract.BookmarkTable;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkParseOperation extends BaseBatchOperation {

    @Override
    public Uri getContentUri() {
        if (dataKey == null) {
            return null;
        }
        // A key with conditions targets the filter URI for its requested media type; otherwise the
        // ALL type label is used, so unfiltered lists share one URI.
        if (dataKey.hasConditions()) {
            return BookmarkTable.buildFilterUri(dataKey.requestMediaType.label);
        } else
            return BookmarkTable.buildFilterUri(ListItemType.ALL.label);
    }

    @Override
    public ContentValues[] getLinkValues() {
        if (bookmarkItems == null) {
            return null;
        }
        ArrayList<ContentValues> links = new ArrayList<ContentValues>();
        // Builds one link row per item, in list order. Tag id, search text and type code come from
        // the same key, so rows differ only in server id, and any null value is left out of its
        // row instead of being put as null.
        for (BookmarkItem item : bookmarkItems) {
            // 아이디를 가져온다.
            Long serverId = item.getServerId();
            Long tagId = dataKey.tagId;
            String searchText = dataKey.getSearchText();
            Integer typeCode = dataKey.requestMediaType.id;
            ContentValues values = new ContentValues();
            if (serverId != null) {
                values.put(BookmarkApiPairTable.BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName,
                        serverId);
            }
            if (tagId != null) {
                values.put(BookmarkApiPairTable.BookmarkApiPairColumn.TAG_SERVER_ID.columnName, tagId);
            }
            if (searchText != null) {
                values.put(BookmarkApiPairTable.BookmarkApiPairColumn.SEARCH_TEXT.columnName, searchText);
            }
            if (typeCode != null) {
                values.put(BookmarkApiPairTable.BookmarkApiPairColumn.TYPE_CODE.columnName, typeCode);
            }

            links.add(values);
        }
        return links.toArray(new ContentValues[0]);
    }

    @Override
    public void parseResponse(Request request, JSONObject result) throws JSONException {
        // 요청 정보 파싱한다.
        // 요청시 생성된 조건값을 가져온다.
        dataKey = request.e_3.getParcelable("BOOKMARK_BookamrkDataKey");

        List<BookmarkItem> items = BookmarkUtils.parseBookmarks(result);
        new StringBuilder("Parsed bookmark items: ").append(items.size()).append(" : ")
                .append(items.toString()).append(" to ").append(getContentUri()).toString();

        bookmarkItems = items;
    }

    @Override
    public ContentValues[] getValues() {
        // 북마크 정보입력한다.
        if (bookmarkItems == null) {
            return null;
        }

        int itemSize = bookmarkItems.size();
        ContentValues[] itemValues = new ContentValues[itemSize];
        // Index i of the result matches item i, one bookmark row per item.
        for (int i = 0; i < itemSize; i++) {
            itemValues[i] = bookmarkItems.get(i).getBookmark().toContentValues();
        }

        return itemValues;
    }

    @Override
    public ContentValues[] getTagValues() {
        if (bookmarkItems == null) {
            return null;
        }
        // loop로 돌면서 값을 넣어준다.
        int itemSize = bookmarkItems.size();
        List<ContentValues> tagPairValueList = new ArrayList<ContentValues>();
        // Flattens every item's tag pairs into one array, so its length is the total pair count:
        // items with 3 and 0 pairs give 3 rows.
        for (int i = 0; i < itemSize; i++) {
            BookmarkItem item = bookmarkItems.get(i);
            List<BookmarkTagPairEntry> tagPairs = item.getTagPairs();
            for (BookmarkTagPairEntry tagPair : tagPairs) {
                tagPairValueList.add(tagPair.toContentValues());
            }
        }
        return tagPairValueList.toArray(new ContentValues[0]);
    }

}
