/*
 * Maps a new-item count and its per-category breakdown between JSON and BoardList. Parsing is
 * lenient: every field read uses opt..., so missing keys give 0 or empty strings, and array
 * entries that are not objects are skipped. Malformed text or a "result" that is not an object
 * still fails. categoryCode is stored in name and the per-category newCount in rank, and toJson
 * writes them back under the same keys.
 */
package app.json.codec;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.board.model.BoardList;
import app.board.model.BoardList.BoardItem;

public final class NewCountConverter extends JsonConverter {
    @Override
    public Object fromJson(String jsonStr) {
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            if (jObj.has("result")) {
                jObj = jObj.getJSONObject("result");
            }
            BoardList data = new BoardList();
            data.count = jObj.optInt("newCount");
            JSONArray lgNewCounts = jObj.optJSONArray("lgNewCount");
            // An absent or empty lgNewCount array leaves items untouched. For
            // [{"categoryCode":"A","newCount":2},5] the 5 is skipped and one item results, with
            // name A and rank 2.
            if (lgNewCounts != null && lgNewCounts.length() > 0) {
                ArrayList<BoardItem> boardItems = new ArrayList();
                int i = 0;
                while (i < lgNewCounts.length()) {
                    JSONObject obj = lgNewCounts.optJSONObject(i);
                    if (obj != null) {
                        BoardItem item = new BoardItem();
                        item.name = obj.optString("categoryCode");
                        item.rank = obj.optInt("newCount");
                        boardItems.add(item);
                    }
                    i++;
                }
                data.items = boardItems;
            }
            return data;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    public JSONObject toJson(Object obj) throws JSONException {
        BoardList data = (BoardList) obj;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("newCount", data.count);
        ArrayList<BoardItem> items = data.items;
        // A null or empty list leaves out lgNewCount, and null entries are skipped.
        if (items != null && items.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                BoardItem item = (BoardItem) items.get(i);
                if (item != null) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("categoryCode", item.name);
                    jsonObj.put("newCount", item.rank);
                    jsonArray.put(jsonObj);
                }
            }
            jsonObject.put("lgNewCount", jsonArray);
        }
        return jsonObject;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
