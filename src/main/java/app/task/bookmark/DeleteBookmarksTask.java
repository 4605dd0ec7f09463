/*
 * Sends one delete-bookmarks request to BookmarkRepository in the background and returns the
 * response, keeping any exception in error. It also records the request's URLs in a field that the
 * caller can read after the task runs.
 */
package app.task.bookmark;

import app.task.ApiTask;

import jp.quatenex.welsalio.android.viewer.repository.bookmark.BookmarkRepository;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.DeleteBookmarksRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.DeleteBookmarksResponse;

public class DeleteBookmarksTask extends ApiTask<DeleteBookmarksRequest, Void, DeleteBookmarksResponse> {

    public static final String TAG = DeleteBookmarksTask.class.getSimpleName();

    /**
     * Set in the background before the delete call, so it is filled even when the delete fails. It
     * stays null if the argument check throws.
     */
    public String urls;

    @Override
    public DeleteBookmarksResponse doInBackground(DeleteBookmarksRequest... request) {
        DeleteBookmarksResponse response = null;

        try {
            if (request == null || request.length != 1) {
                throw new IllegalArgumentException();
            }

            DeleteBookmarksRequest requestItem = request[0];
            urls = requestItem.getUrls();
            
            response = BookmarkRepository.deleteBookmarks(requestItem);
        } catch (Exception e) {
            error = e;
        }

        return response;
    }
}
