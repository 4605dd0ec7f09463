package jp.quatenex.welsalio.android.viewer.service.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.quatenex.welsalio.android.viewer.activity.push.PushDialogActivity;

/**
 * Receives the push messages that the push service delivers and starts PushDialogActivity with
 * each: its title and text, its image (downloaded here), its page and the target (push id, target
 * type and id) that OpenFromPushActivity opens. The message's data keys are those of PushMessage
 * and of the dialog's extras: title, message, imageUrl, url, pid, tId and tType.
 */
public class PushListenerService extends GcmListenerService {

    public static final String TAG = PushListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Intent intent = new Intent(this, PushDialogActivity.class);
        // started from a service, so in a task of its own
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each key is read with getString, so a key missing from the message puts a null extra
        // rather than leaving it out.
        intent.putExtra("arg.title", data.getString("title"));
        intent.putExtra("arg.description", data.getString("message"));
        intent.putExtra("arg.imageUrl", data.getString("imageUrl"));
        intent.putExtra("arg.url", data.getString("url"));
        intent.putExtra("arg.pid", data.getString("pid"));
        intent.putExtra("arg.tId", data.getString("tId"));
        intent.putExtra("arg.tType", data.getString("tType"));
        // The download runs on the thread that delivered the message, before the dialog starts. It
        // can wait up to 10 s to connect and up to 10 s on a read.
        Bitmap image = loadImage(data.getString("imageUrl"));
        if (image != null) {
            intent.putExtra("arg.image", image);
        }
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            // the image can be too large to hand over; show the dialog without it
            if (image == null) {
                throw e;
            }
            // The retry keeps every other extra, so the dialog still gets the image URL and the
            // target.
            intent.removeExtra("arg.image");
            startActivity(intent);
        }
    }

    /** The message's image, or null when it has none or it can't be had. */
    public static Bitmap loadImage(String imageUrl) {
        // With no image URL nothing is fetched, and the dialog goes without an image.
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null when the data is not an image, and the caller treats
                // that the same as no image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
