/*
 * Sends one check-bookmark request to BookmarkRepository on a background thread and returns the
 * response. Any exception, including a wrong argument count, is kept in the inherited error field
 * and gives a null result.
 */
package app.task.bookmark;

import app.task.ApiTask;

import jp.quatenex.welsalio.android.viewer.repository.bookmark.BookmarkRepository;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.CheckBookmarkRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.CheckBookmarkResponse;

public class CheckBookmarkTask extends ApiTask<CheckBookmarkRequest, Void, CheckBookmarkResponse> {

    public static final String TAG = CheckBookmarkTask.class.getSimpleName();

    @Override
    public CheckBookmarkResponse doInBackground(CheckBookmarkRequest... request) {
        CheckBookmarkResponse response = null;

        try {
            // Exactly one request is required, because varargs lets callers pass none or several.
            if (request == null || request.length != 1) {
                throw new IllegalArgumentException();
            }

            response = BookmarkRepository.checkBookmark(request[0]);
        } catch (Exception e) {
            error = e;
        }

        return response;
    }
}
