/*
 * Saves a link URL as a bookmark, then opens it in the web-view facade and finishes. The URL comes
 * from the "url" query parameter of the launching intent's data, or from saved state when the
 * activity is re-created. If the user is logged out, LoginActivity runs first and onActivityResult
 * picks up again. The url field is shared by every step and must be set before addBookmark runs,
 * because both the request and the final page read it.
 */
package jp.quatenex.welsalio.android.viewer.activity.intentfiltering;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.base.BaseActivity;
import app.task.bookmark.AddBookmarksTask;
import app.bookmark.util.BookmarkUtils;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.bookmark.Bookmark;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarkFrom;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksResponse;

public class AddFavoriteActivity extends BaseActivity {
    public static final String TAG = AddFavoriteActivity.class.getSimpleName();

    /**
     * Lets onActivityResult tell the login screen's result apart from any other result.
     */
    private static final int REQUEST_CODE_LOGIN = 1000;

    /**
     * Set once in onCreate and written to the saved state, so a re-created activity bookmarks and
     * opens the same page.
     */
    public String url;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // The result code is not read; login state comes from App, so a cancelled or
                // failed login that leaves the user logged out just closes this screen.
                if (App.getInstance().isLoggedIn()) {
                    addBookmark();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Url をintentから取得
        String intentUrl = null;
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String temp = uri.getQueryParameter("url");
                if (!BookmarkUtils.isBlank(temp)) {
                    intentUrl = temp;
                }
            }
        }
        // Order of sources: a non-blank intent parameter, then the value stored by
        // onSaveInstanceState, otherwise the Home tab opens and this screen closes.
        if (intentUrl != null) {
            url = intentUrl;
        } else if (savedInstanceState != null) {
            url = savedInstanceState.getString("bundle.key.mUrl");
        } else {
            // Url 取得に失敗したらタブ起動するなどして回避
            App.startMainActivity(this, MainActivity.TabType.Home);
            finish();
            return;
        }

        // On re-creation the first instance already started the login screen or the bookmark
        // request, so neither is started again; a pending login result still arrives in
        // onActivityResult.
        if (savedInstanceState != null) {
            return;
        }

        // ログイン
        if (App.getInstance().isLoggedIn()) {
            addBookmark();
        } else {
            Intent intent2 = new Intent(this, LoginActivity.class);
            startActivityForResult(intent2, REQUEST_CODE_LOGIN);
        }
    }

    public final void addBookmark() {
        final Bookmark.BookmarkType bookmarkType = Bookmark.BookmarkType.LINK;

        // The request holds exactly one LINK bookmark, which is why onPostExecute reads only the
        // first result.
        AddBookmarksRequest.Bookmark bookmark = new AddBookmarksRequest.Bookmark(bookmarkType, url);
        final AddBookmarkFrom from = AddBookmarkFrom.APP;
        AddBookmarksRequest request = new AddBookmarksRequest(bookmark, "APP");

        BookmarkTask bookmarkTask = new BookmarkTask();
        bookmarkTask.execute(request);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bundle.key.mUrl", url);
    }


    /**
     * Shows a success or failure toast and, in either case, opens the URL in the facade in a new
     * task before finishing, so the user always ends on the page they tried to save.
     */
    public class BookmarkTask extends AddBookmarksTask {

        public BookmarkTask() {
        }

        @Override
        public void onPostExecute(AddBookmarksResponse response) {
            super.onPostExecute(response);
            String message;
            if (response != null && response.isValid()) {
                AddBookmarksResponse.Result.BookmarkResult.Bookmark bookmark = response.getResult().getResults()[0].getBookmark();
                long bookmarkId = bookmark.getBookmarkId();
                message = getApplicationContext().getResources().getString(R.string.webview_favorite_register_success);
            } else {
                message = getApplicationContext().getResources().getString(R.string.webview_favorite_register_failed);
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            Intent intent = WelsalioWebViewFacadeActivity.createIntent(AddFavoriteActivity.this, url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
