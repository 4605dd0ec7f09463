/*
 * Receives a link shared from another app and turns it into a bookmark registration. A signed-in
 * user goes straight to handleSharedLink. Otherwise LoginActivity is started with request code
 * 1000, and the link is handled when it returns signed in. handleSharedLink shows a one-button
 * dialog for shares from this app and for text that is not an http or https URL; clicking or
 * cancelling that dialog finishes the activity.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;

import ui.dialog.ChoiceDialogFragment;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;

public class BookmarkletReceiverActivity extends FragmentActivity implements ChoiceDialogFragment.Callback
{
    public static final String TAG;
    public static final String DIALOG_TAG;
    public static final String LINK_TYPE_ERROR_TAG;
    public static final String FROM_WELSALIO_APP_TAG;

    public BookmarkletReceiverActivity() {
    }

    static {
        TAG = BookmarkletReceiverActivity.class.getSimpleName();
        // Each dialog tag is derived from the class name, so the two error dialogs are distinct in
        // the fragment manager.
        DIALOG_TAG = BookmarkletReceiverActivity.TAG + ".dialog";
        LINK_TYPE_ERROR_TAG = BookmarkletReceiverActivity.DIALOG_TAG + ".linkTypeError";
        FROM_WELSALIO_APP_TAG = BookmarkletReceiverActivity.DIALOG_TAG + ".fromWelsalioApp";
    }

    /**
     * Title is string resource n, the only button uses the platform OK label, and s is the
     * fragment tag. "cancelable" is never put into this bundle, so getBoolean returns true.
     */
    public final void showDialog(final int n, final String s) {
        final Bundle arguments = new Bundle();
        arguments.putCharSequence("title", this.getText(n));
        arguments.putCharSequence("positiveButton", this.getText(android.R.string.ok));
        final ChoiceDialogFragment choiceDialogFragment = new ChoiceDialogFragment();
        choiceDialogFragment.setArguments(arguments);
        choiceDialogFragment.setCancelable(arguments.getBoolean("cancelable", true));
        choiceDialogFragment.show(this.getSupportFragmentManager(), s);
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != 26) {
            this.setRequestedOrientation(1);
        }
        if (App.getInstance().isLoggedIn()) {
            this.handleSharedLink();
        }
        else {
            this.startActivityForResult(new Intent(this, LoginActivity.class), 1000);
        }
    }

    public final void handleSharedLink() {
        final ShareCompat.IntentReader reader = ShareCompat.IntentReader.from(this);
        final String callingPackage = reader.getCallingPackage();
        // A share whose calling package is this app's own package is refused.
        if (this.getPackageName().equals(callingPackage)) {
            this.showDialog(R.string.bookmarklet_receiver_from_welsalio_app_error_message, BookmarkletReceiverActivity.FROM_WELSALIO_APP_TAG);
            return;
        }
        final CharSequence text = reader.getText();
        if (text != null) {
            final String sharedText = text.toString();
            try {
                // Uri.parse does not validate, so plain text such as "hello" parses with a null
                // scheme and falls through to the error dialog; only the http and https schemes
                // proceed.
                final Uri parse = Uri.parse(sharedText);
                final String scheme = parse.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    // On success the link opens the register screen, and this activity closes
                    // without a dialog.
                    this.startActivity(BookmarkRegisterMainActivity.createIntent(this, parse.toString()));
                    this.finish();
                    return;
                }
            }
            catch (Exception ex) {
                // unparsable text is reported as a link type error below
            }
        }
        this.showDialog(R.string.bookmarklet_receiver_link_type_error_message, BookmarkletReceiverActivity.LINK_TYPE_ERROR_TAG);
    }

    public void onActivityResult(final int n, final int n2, final Intent intent) {
        // The link is handled only if the login request returned and the user is now signed in;
        // the activity then finishes whatever the outcome.
        if (n == 1000 && App.getInstance().isLoggedIn()) {
            this.handleSharedLink();
        }
        this.finish();
    }

    @Override
    public void onDialogClick(final ChoiceDialogFragment choiceDialogFragment, final int n) {
        this.finish();
    }

    @Override
    public void onDialogCancel(final ChoiceDialogFragment choiceDialogFragment) {
        this.finish();
    }
}
