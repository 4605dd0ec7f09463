/*
 * Stub: stands in for the YouTube Android player API's player
 * (com.google.android.youtube.player.YouTubePlayer), which no registry serves. Only the members
 * the app calls; YouTubePlayerView supplies a stand-in implementation.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * What started a player: the view it plays in.
     */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setFullscreenControlFlags(int controlFlags);

    void setFullscreen(boolean fullscreen);

    /**
     * Loads the video with the given id and plays it.
     */
    void loadVideo(String videoId);
}
