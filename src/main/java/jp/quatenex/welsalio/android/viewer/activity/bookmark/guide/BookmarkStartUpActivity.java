/*
 * Hosts the bookmark start page, with the guide pager laid over it on first creation. A custom
 * action bar carries a close button that finishes the activity with a slide transition. When a
 * request with code 1000 returns RESULT_OK, the activity sets RESULT_OK for its own caller and
 * finishes.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.bookmark.util.BookmarkUtils;
import welsalio.listener.WelsalioListener;
import app.bookmark.list.dialog.BookmarkStartupFragment;

import jp.quatenex.welsalio.android.viewer.R;

public class BookmarkStartUpActivity extends AppCompatActivity implements WelsalioListener
{
    public static Intent createIntent(final Context context) {
        return new Intent(context, BookmarkStartUpActivity.class);
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar supportActionBar = this.getSupportActionBar();
        // The custom view must contain R.id.close, which is looked up on the next line.
        BookmarkUtils.setupCustomActionBar(supportActionBar, this.getLayoutInflater().inflate(R.layout.bookmark_startup_actionbar_modal, null));
        supportActionBar.getCustomView().findViewById(R.id.close).setOnClickListener(new CloseClickListener());
        this.setContentView(R.layout.bookmark_lp_login);
        // Fragments are added only on a fresh start; after re-creation the fragment manager
        // restores them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            // The start fragment is created with request code 1000, the code onActivityResult
            // matches.
            final BookmarkStartupFragment newInstance = BookmarkStartupFragment.newInstance(1000);
            final FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(R.id.content, newInstance, BookmarkStartupFragment.class.getName());
            beginTransaction.commit();
        }
        // The guide pages are shown over the start page first; closing them pops them off the back
        // stack (a re-created activity gets them back from the fragment manager).
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new BookmarkLpPagerFragment(), BookmarkLpPagerFragment.class.getName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.translate_above_in, R.anim.translate_below_out);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The support FragmentActivity puts a fragment's index in the upper 16 bits of requests
        // started from a fragment, so nonzero upper bits mean only the lower 16 bits are compared.
        // For example, 0x000103E8 has lower bits 0x03E8, which is 1000.
        final int fragmentBits = requestCode & 0xFFFF0000;
        boolean loginSucceeded = false;
        check: {
            if (fragmentBits == 0) {
                if (1000 == requestCode && resultCode == RESULT_OK) {
                    loginSucceeded = true;
                    break check;
                }
            }
            else if (1000 == (requestCode & 0xFFFF) && resultCode == RESULT_OK) {
                loginSucceeded = true;
                break check;
            }
            loginSucceeded = false;
        }
        if (loginSucceeded) {
            this.setResult(RESULT_OK);
            this.finish();
        }
        // The super call still runs after finishing, so the support library can route the result
        // to the fragment that started the request.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public class CloseClickListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            BookmarkStartUpActivity.this.finish();
        }
    }
}
