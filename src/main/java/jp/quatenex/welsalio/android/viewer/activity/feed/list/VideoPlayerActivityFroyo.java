/*
 * The same player as VideoPlayerActivity, with nothing added.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list;

public class VideoPlayerActivityFroyo extends VideoPlayerActivity {
}
