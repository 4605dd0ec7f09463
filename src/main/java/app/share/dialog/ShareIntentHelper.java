package app.share.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Starts the share intents of the share menu from the given context.
 */
public class ShareIntentHelper {

    /** The Facebook app, which takes a shared link through ACTION_SEND. */
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public final Context context;

    public ShareIntentHelper(Context context) {
        this.context = context;
    }

    /**
     * Offers the text to any app that takes plain text.
     */
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser always shows the chooser, even when a default app is set, and gives it no
        // title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Hands the link to the Facebook app.
     *
     * @throws UnsupportedOperationException when there is no link or the app is not installed
     */
    public void shareToFacebook(String link) {
        if (link == null || link.length() == 0) {
            throw new UnsupportedOperationException("no link");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Limiting the intent to this package makes resolveActivity below give null when the app
        // is absent, instead of offering other apps.
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        PackageManager pm = context.getPackageManager();
        // Checked before starting, so an absent app surfaces as UnsupportedOperationException
        // rather than ActivityNotFoundException.
        if (intent.resolveActivity(pm) == null) {
            throw new UnsupportedOperationException("Facebook app not installed");
        }
        context.startActivity(intent);
    }
}
