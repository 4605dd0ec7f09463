/*
 * Fetches feeds for exactly one request through FeedRepository on a background thread and returns
 * the response. Any exception, including a wrong argument count, goes into error and gives a null
 * result.
 */
package app.task.feed;

import app.task.ApiTask;

import jp.quatenex.welsalio.android.viewer.repository.feed.FeedRepository;
import jp.quatenex.welsalio.android.viewer.repository.feed.GetFeedsRequest;
import jp.quatenex.welsalio.android.viewer.repository.feed.GetFeedsResponse;

public class FeedFetchTask extends ApiTask<GetFeedsRequest, Void, GetFeedsResponse> {

    public static final String TAG = FeedFetchTask.class.getSimpleName();

    @Override
    public GetFeedsResponse doInBackground(GetFeedsRequest... request) {
        GetFeedsResponse response = null;

        try {
            // Varargs allows zero or several requests, so anything other than one is rejected.
            if (request == null || request.length != 1) {
                throw new IllegalArgumentException();
            }

            response = FeedRepository.getFeeds(request[0]);
        } catch (Exception e) {
            error = e;
        }

        return response;
    }
}
