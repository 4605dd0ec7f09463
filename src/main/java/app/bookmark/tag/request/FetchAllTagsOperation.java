/*
 * Fetches the whole tag list in pages of 1000 and merges them into the first page's response. That
 * response's bookmarkTags array grows as later pages arrive, and its limit and resultItemCount are
 * rewritten to the running total. Paging stops when a page reports hasNext false, or after
 * getMaxTagCount()/1000 requests. The merged result records in result_parameter_maxlength_over
 * whether the request cap was reached.
 */
package app.bookmark.tag.request;

import android.content.Context;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;

import com.foxykeep.datadroid.requestmanager.Request;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

import org.json.JSONArray;
import org.json.JSONException;

public class FetchAllTagsOperation implements RequestBuilder {
    public static final String CLASS_NAME = "e.c.b.a.b.g.a.a.b.h.l";
    public static final String EXTRA_PREFIX = (CLASS_NAME + ".extra.param.");
    public static final String EXTRA_API_TYPE = (EXTRA_PREFIX + "apiType");
    public static final String TAG = FetchAllTagsOperation.class.getSimpleName();
    /**
     * Kept on the instance and not reset in buildRequest, so a second call on the same object
     * appends to what the first one collected.
     */
    public BookmarkTagApi.Response mergedResponse = null;
    public boolean maxLengthOver = false;

    public static int getMaxTagCount() {
        return 3000;
    }

    @Override
    public BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi api, Request request) throws JSONException {
        BookmarkTagApi.Response apiResponse;
        boolean hasNext = true;
        int requestCount = 0;
        // fetch pages of 1000 tags until the server reports no more or the page limit is reached
        while (hasNext) {
            // requestCount 0, 1 and 2 give the paths &limit=1000, &offset=1000&limit=1000 and
            // &offset=2000&limit=1000.
            int offset = requestCount * 1000;
            String path = (offset == 0 ? "" : "&offset=" + offset) + "&limit=1000";
            apiResponse = api.get(context, App.getApiEndpoint() + context.getString(R.string.api_tag_list_all) + path);
            if (this.mergedResponse == null) {
                this.mergedResponse = apiResponse;
            } else {
                JSONArray mergedTags = this.mergedResponse.result.optJSONArray("bookmarkTags");
                JSONArray responseTags = apiResponse.result.optJSONArray("bookmarkTags");
                // The total is taken before appending: pages of 1000, 1000 and 400 leave limit and
                // resultItemCount at 2000 and then at 2400.
                int tagCount = mergedTags.length();
                if (!(responseTags == null || responseTags.length() <= 0)) {
                    tagCount += responseTags.length();
                    for (int i = 0; i < responseTags.length(); i++) {
                        mergedTags.put(responseTags.optJSONObject(i));
                    }
                }
                this.mergedResponse.result.put("limit", tagCount);
                this.mergedResponse.result.put("resultItemCount", tagCount);
            }
            hasNext = apiResponse.result.optBoolean("hasNext", false);
            requestCount++;
            // The cap is 3000/1000 = 3 requests. The check follows the hasNext read, so a third
            // page sets maxLengthOver even when it was the last one.
            if (requestCount >= getMaxTagCount() / 1000) {
                this.maxLengthOver = true;
                break;
            }
        }
        if (this.mergedResponse != null) {
            this.mergedResponse.result.put("result_parameter_maxlength_over", this.maxLengthOver);
        }
        if (this.mergedResponse != null) {
            apiResponse = this.mergedResponse;
        } else {
            apiResponse = null;
        }
        return apiResponse;
    }
}
