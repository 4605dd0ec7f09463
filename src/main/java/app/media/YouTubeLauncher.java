package app.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.activity.feed.list.VideoPlayerActivity;

/**
 * Opens a video link. A YouTube link plays in VideoPlayerActivity, which takes the video id in
 * its "VideoId" extra; any other link goes to whatever app handles it.
 */
public class YouTubeLauncher {

    public static final String EXTRA_VIDEO_ID = "VideoId";

    public final Context context;

    public YouTubeLauncher(Context context) {
        this.context = context;
    }

    /**
     * Same as open; both names do the same thing.
     */
    public void launch(String url) {
        open(url);
    }

    public void open(String url) {
        // A null or empty link opens nothing. getVideoId would throw on a null link, so this check
        // must come first.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent;
        String videoId = getVideoId(url);
        if (videoId != null) {
            intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra(EXTRA_VIDEO_ID, videoId);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Started from a plain context, the activity needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app takes an ACTION_VIEW link, startActivity throws ActivityNotFoundException.
        // It is swallowed, so nothing opens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app handles this link
        }
    }

    /**
     * The video id of a YouTube link (youtu.be/ID, youtube.com/watch?v=ID, /embed/ID, /v/ID), or
     * null for any other link.
     */
    public static String getVideoId(String url) {
        // Trimmed so surrounding spaces don't break the parse. A link without a scheme, such as
        // "youtu.be/abc", has no host and gives null.
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase();
        List<String> segments = uri.getPathSegments();
        String videoId = null;
        if (host.equals("youtu.be")) {
            if (segments.size() > 0) {
                videoId = segments.get(0);
            }
        } else if (host.equals("youtube.com") || host.endsWith(".youtube.com")) {
            if (segments.size() > 0 && segments.get(0).equals("watch")) {
                videoId = uri.getQueryParameter("v");
            } else if (segments.size() > 1
                    && (segments.get(0).equals("embed") || segments.get(0).equals("v"))) {
                videoId = segments.get(1);
            }
        }
        // An empty id, as from "watch?v=", counts as no id, so the link falls back to ACTION_VIEW.
        return TextUtils.isEmpty(videoId) ? null : videoId;
    }
}
