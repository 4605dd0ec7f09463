/*
 * Plays one YouTube video full screen. onCreate reads the "VideoId" extra, inflates the player
 * layout and starts player initialization with this activity as its listener.
 * onInitializationSuccess then sets the fullscreen control flags, switches to fullscreen and loads
 * the video, except when the player was restored. A failed initialization does nothing.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import jp.quatenex.welsalio.android.viewer.R;

public class VideoPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	public YouTubePlayerView playerView;
	public ViewGroup playerContainer;
	public String videoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// Read before initialize, so the id is already set when the success callback loads it.
		videoId = i.getStringExtra("VideoId");

		LayoutInflater inflater = getLayoutInflater();
		playerContainer = (ViewGroup) inflater.inflate(R.layout.feed_list_video_player, null);

		setContentView(playerContainer);
		
		playerView = (YouTubePlayerView)findViewById(R.id.youtube);
		
		playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult result) {
		
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		if (!wasRestored) {
			player.setFullscreenControlFlags(7);
			player.setFullscreen(true);
			player.loadVideo(videoId); // 再生する動画をセット
		}
	}
}
