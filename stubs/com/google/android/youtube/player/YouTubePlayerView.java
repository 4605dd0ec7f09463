/*
 * Stub: stands in for the YouTube Android player API's view
 * (com.google.android.youtube.player.YouTubePlayerView), which no registry serves. The real one
 * hosts the YouTube app's player; this plain stand-in renders no video. initialize hands the
 * listener a player that records what it was asked to do and shows the loaded video id.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /**
     * The stand-in player: keeps the requested state and shows the video id in the view.
     */
    public class StandInPlayer implements YouTubePlayer {
        public int fullscreenControlFlags;
        public boolean fullscreen;
        public String videoId;

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
            fullscreenControlFlags = controlFlags;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            label.setText(videoId);
        }
    }

    private final TextView label;
    public StandInPlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        // This stub accepts any context; the real view throws IllegalStateException unless its
        // context is a YouTubeBaseActivity.
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts the stand-in player and reports it to the listener at once. The developer key is not
     * checked.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        player = new StandInPlayer();
        listener.onInitializationSuccess(this, player, false);
    }
}
