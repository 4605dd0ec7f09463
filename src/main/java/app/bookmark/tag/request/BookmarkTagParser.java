/*
 * Turns a tag-list JSON object into one ContentValues per entry of its bookmarkTags array and
 * stores the array in the public values field. TagColumnMapping pairs each table column with the
 * JSON key it is read from. Entries are read with getString, so every mapped field except the
 * registration date is stored as text. A missing key or a missing bookmarkTags array throws
 * JSONException and leaves values as it was.
 */
package app.bookmark.tag.request;

import android.content.ContentValues;

import app.bookmark.base.BaseJsonParser;

import bookmark.db.contract.BookmarkContract;

import com.foxykeep.datadroid.requestmanager.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkTagParser extends BaseJsonParser {
    public ContentValues[] values;

    @Override
    public void parseResponse(Request request, JSONObject json) throws JSONException {
        JSONArray jList = (JSONArray) json.get("bookmarkTags");
        int size = jList.length();
        JSONObject jobj;
        ContentValues[] result = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            jobj = (JSONObject) jList.get(i);
            ContentValues value = new ContentValues();
            for (TagColumnMapping mapping : TagColumnMapping.values()) {
                // Both CREATED and HISTORY_ORDER map to REGISTERED_DATE, so this branch runs twice
                // per entry and each time reads historyOrder, putting the same value. The text is
                // parsed in the device's default time zone.
                if (mapping.column.equals(BookmarkContract.TagTable.TagColumn.REGISTERED_DATE)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        String s = jobj.getString(TagColumnMapping.HISTORY_ORDER.jsonKey);
                        // Seconds since the epoch are kept as they are; they fit an int.
                        int createDate = (int) (format.parse(s).getTime() / 1000L);
                        // Example: a parse giving 1500000000123 ms stores 1500000000.
                        value.put(mapping.column.columnName, Integer.valueOf(createDate));
                    } catch (ParseException e) {
                        // An unparseable date leaves the column out of this entry, and parsing
                        // goes on.
                        e.printStackTrace();
                    }
                } else {
                    value.put(mapping.column.columnName, jobj.getString(mapping.jsonKey));
                }
            }
            result[i] = value;
        }
        this.values = result;
    }

    public enum TagColumnMapping {
        SERVER_TAG_ID(BookmarkContract.TagTable.TagColumn.SERVER_ID, "tagId"),
        TAG_TEXT(BookmarkContract.TagTable.TagColumn.TAG_TEXT, "tagName"),
        ORDER_FREQUENCY(BookmarkContract.TagTable.TagColumn.ORDER_FREQUENCY, "bookmarkCount"),
        ORDER_SETTING(BookmarkContract.TagTable.TagColumn.ORDER_SETTING, "sortOrder"),
        CREATED(BookmarkContract.TagTable.TagColumn.REGISTERED_DATE, "created"),
        HISTORY_ORDER(BookmarkContract.TagTable.TagColumn.REGISTERED_DATE, "historyOrder");

        public BookmarkContract.TagTable.TagColumn column;
        public String jsonKey;

        private TagColumnMapping(BookmarkContract.TagTable.TagColumn column, String jsonKey) {
            this.column = column;
            this.jsonKey = jsonKey;
        }
    }
}
