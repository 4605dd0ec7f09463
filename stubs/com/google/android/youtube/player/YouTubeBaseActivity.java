/*
 * Stub: stands in for the YouTube Android player API's base activity
 * (com.google.android.youtube.player.YouTubeBaseActivity), which no registry serves. A plain
 * Activity: the stand-in player needs no host services.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
