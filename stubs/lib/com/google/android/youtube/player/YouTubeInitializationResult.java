// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could
// not be set up. The stand-in player view always succeeds, so it never reports one.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    NETWORK_ERROR
}
