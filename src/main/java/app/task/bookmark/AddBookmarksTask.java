/*
 * Sends one add-bookmarks request to BookmarkRepository on a background thread and returns the
 * response. Any exception, including a wrong argument count, is kept in the inherited error field
 * and gives a null result.
 */
package app.task.bookmark;

import app.task.ApiTask;

import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksResponse;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.BookmarkRepository;

public class AddBookmarksTask extends ApiTask<AddBookmarksRequest, Void, AddBookmarksResponse> {

    public static final String TAG = AddBookmarksTask.class.getSimpleName();

    @Override
    public AddBookmarksResponse doInBackground(AddBookmarksRequest... request) {
        AddBookmarksResponse response = null;

        try {
            // Exactly one request is required, because varargs lets callers pass none or several.
            if (request == null || request.length != 1) {
                throw new IllegalArgumentException();
            }

            response = BookmarkRepository.addBookmarks(request[0]);
        } catch (Exception e) {
            error = e;
        }

        return response;
    }
}
