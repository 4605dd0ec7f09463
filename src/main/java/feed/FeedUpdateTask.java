/*
 * Runs one feed-count request off the main thread and turns the JSON reply into an UpdateResult.
 * It takes exactly one UpdateParams, whose three fields are passed straight to the tag API. Any
 * failure during the call or parsing yields null rather than an exception.
 */
package feed;

import android.content.Context;
import android.os.AsyncTask;

import app.api.bookmarktag.BookmarkTagApi;

import org.json.JSONObject;

public class FeedUpdateTask extends AsyncTask<FeedUpdateTask.UpdateParams, Object, FeedUpdateTask.UpdateResult> {

    public static final String TAG = FeedUpdateTask.class.getSimpleName();
    public Context context;

    public FeedUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    public FeedUpdateTask.UpdateResult doInBackground(UpdateParams... updateParamsArray) {


        // This argument check sits outside the try block, so a wrong argument count propagates
        // instead of being turned into a null result.
        if (updateParamsArray == null || updateParamsArray.length != 1) {
            throw new IllegalArgumentException();
        }

        try {
            BookmarkTagApi api = new BookmarkTagApi();
            JSONObject response = api.getTagFeedCount(context, updateParamsArray[0].updatedCount,
                                                      updateParamsArray[0].totalCount,
                                                      updateParamsArray[0].notify).result;
            response.toString(2);
            // updatedCount is required, and getLong throws when it is missing, which yields null.
            // totalCount is optional and defaults to 0.
            long updatedCount = response.getLong("updatedCount");
            long totalCount = response.optLong("totalCount", 0L);
            // A positive update count with no usable total falls back to the update count. For
            // example, updatedCount 3 with totalCount absent gives totalCount 3. An updatedCount
            // of 0 leaves the total as returned.
            if (updatedCount > 0L && totalCount <= 0L) {
                totalCount = updatedCount;
            }
            // notify is copied from the input params, not read from the server reply.
            return new UpdateResult(updatedCount, totalCount, updateParamsArray[0].notify);
        } catch (Exception ex) {
        }
        return null;
    }

    public static class UpdateResult {

        public long updatedCount;
        public long totalCount;
        public boolean notify;

        public UpdateResult(long updatedCount, long totalCount, boolean notify) {
            this.updatedCount = updatedCount;
            this.totalCount = totalCount;
            this.notify = notify;
        }
    }

    public static class UpdateParams {

        public long updatedCount;
        public long totalCount;
        public boolean notify;

        public UpdateParams(long updatedCount, long totalCount, boolean notify) {
            this.updatedCount = updatedCount;
            this.totalCount = totalCount;
            this.notify = notify;
        }
    }
}
