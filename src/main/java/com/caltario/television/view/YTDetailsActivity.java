/*
 * Plays one YouTube video and shows its title, date and description. It takes the video from the
 * static selectedVideo and the player key from the static apiKey, so callers must set both before
 * this activity starts. onCreate starts player initialization and fills in the title and date at
 * once. It then asks a SearchPresenter for the description, which arrives later through the
 * NoticeView callback. After a successful initialization, onInitializationSuccess attaches
 * listeners, cues the video and stores the player, and only after that does onConfigurationChanged
 * switch fullscreen on rotation.
 */
package com.caltario.television.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caltario.television.R;
import com.caltario.television.controller.utils.VideoItem;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import app.news.presenter.SearchPresenter;
import app.news.presenter.view.NoticeView;

public class YTDetailsActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {
    /**
     * Created in onCreate only when a video is selected; its NoticeView callback writes the
     * description text.
     */
    SearchPresenter detailsLoader;
    /**
     * Read in onCreate and onInitializationSuccess; when null, the screen shows no title, date or
     * description and no video is cued.
     */
    public static VideoItem selectedVideo = null;
    private YouTubePlayerView playerView;
    private TextView dateView;
    private TextView titleView;
    private TextView descView;
    private YouTubePlayer player;
    private YouTubePlayer.PlayerStateChangeListener stateListener;
    private YouTubePlayer.PlaybackEventListener playbackListener;
    public static String apiKey = "";
    private boolean isFullscreen;

    /**
     * Both listeners are built here so onInitializationSuccess attaches these same instances;
     * every callback in them is empty.
     */
    public YTDetailsActivity() {
        this.playbackListener = new YouTubePlayer.PlaybackEventListener() {
            public void onBuffering(boolean isBuffering) {
            }

            public void onPlaying() {
            }

            public void onPaused() {
            }

            public void onStopped() {
            }

            public void onSeekTo(int position) {
            }
        };
        this.stateListener = new YouTubePlayer.PlayerStateChangeListener() {
            public void onLoading() {
            }

            public void onLoaded(String videoId) {
            }

            public void onAdStarted() {
            }

            public void onVideoStarted() {
            }

            public void onVideoEnded() {
            }

            public void onError(YouTubePlayer.ErrorReason reason) {
            }
        };
    }

    /**
     * The player field is assigned only in onInitializationSuccess, so until then there is no
     * player to change.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.player == null) {
            return;
        }
        // Landscape turns fullscreen on and portrait turns it off; any other orientation value
        // leaves the player as it is.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.player.setFullscreen(true);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.player.setFullscreen(false);
        }
    }

    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        youTubePlayer.setPlayerStateChangeListener(this.stateListener);
        youTubePlayer.setPlaybackEventListener(this.playbackListener);
        // A restored player keeps its own video, so the selected video is cued only on a fresh
        // start; cueVideo loads it without starting playback.
        if (!wasRestored && YTDetailsActivity.selectedVideo != null) {
            youTubePlayer.cueVideo(YTDetailsActivity.selectedVideo.getVideoId());
        }
        youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            public void onFullscreen(boolean fullscreen) {
                // Records the fullscreen state the player reports after each switch.
                YTDetailsActivity.this.isFullscreen = fullscreen;
            }
        });
        youTubePlayer.setFullscreenControlFlags(5);
        // Stored last, after the listeners and flags are set, which is the point where
        // onConfigurationChanged starts acting on rotations.
        this.player = youTubePlayer;
    }

    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // A network error shows nothing; any other result appears as its enum constant name in a
        // long toast.
        if (!result.equals(YouTubeInitializationResult.NETWORK_ERROR)) {
            Toast.makeText(this, result.name(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ytdetails);
        this.playerView = this.findViewById(R.id.ytv_video);
        // Initialization is asynchronous and reports back to this activity through
        // onInitializationSuccess or onInitializationFailure.
        this.playerView.initialize(YTDetailsActivity.apiKey, this);
        this.titleView = this.findViewById(R.id.tv_ytv_title);
        this.dateView = this.findViewById(R.id.tv_ytv_date);
        this.descView = this.findViewById(R.id.tv_ytv_desc);
        if (YTDetailsActivity.selectedVideo != null) {
            this.titleView.setText(YTDetailsActivity.selectedVideo.getTitle());
            this.dateView.setText(YTDetailsActivity.selectedVideo.getDate());
            this.detailsLoader = new SearchPresenter(this, new NoticeView() {
                public void showError(String message) {
                }

                public void showNotice(final VideoItem data) {
                    // The presenter may call back off the main thread, so the text change is
                    // posted to the UI thread, where view changes must happen.
                    YTDetailsActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            YTDetailsActivity.this.descView.setText(data.getDescription());
                        }
                    });
                }
            });
            // Needs YTChannelActivity.sharedChannel to be set; the channel key and the video id go
            // to the presenter, which answers through showNotice.
            this.detailsLoader.loadVideoDetails(YTChannelActivity.sharedChannel.getKey(), YTDetailsActivity.selectedVideo.getVideoId());
        }
    }

    /**
     * Closes the screen the same way onBackPressed does.
     */
    public void ytBack(View v) {
        this.finish();
    }
}
