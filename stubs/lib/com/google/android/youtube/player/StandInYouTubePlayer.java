// Stand-in for the YouTube Android Player API's player: plays nothing, only records what it is
// told in its public fields. Not part of the real library; YouTubePlayerView hands it out.
package com.google.android.youtube.player;

public class StandInYouTubePlayer implements YouTubePlayer {

    /**
     * The last id given to cueVideo, or null before the first call.
     */
    public String cuedVideoId;
    public boolean fullscreen;
    public int fullscreenControlFlags;
    public PlayerStateChangeListener playerStateChangeListener;
    public PlaybackEventListener playbackEventListener;
    public OnFullscreenListener onFullscreenListener;

    @Override
    public void cueVideo(String videoId) {
        this.cuedVideoId = videoId;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public void setFullscreenControlFlags(int controlFlags) {
        this.fullscreenControlFlags = controlFlags;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        this.playerStateChangeListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        this.playbackEventListener = listener;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        this.onFullscreenListener = listener;
    }
}
