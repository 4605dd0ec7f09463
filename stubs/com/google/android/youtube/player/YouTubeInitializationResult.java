/*
 * Stub: stands in for the YouTube Android player API's failure reasons
 * (com.google.android.youtube.player.YouTubeInitializationResult), which no registry serves. The
 * stand-in player never fails to start, so there is no reason to name.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
