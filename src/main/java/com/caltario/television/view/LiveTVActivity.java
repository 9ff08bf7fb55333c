/*
 * Plays the live stream in a VideoView as soon as the screen is created, reading the address from
 * PreferenceHelper each time onCreate runs.
 */
package com.caltario.television.view;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltario.television.R;
import com.caltario.television.controller.utils.PreferenceHelper;

/**
 * Plays the live stream whose address the app settings stored as "stream_url".
 */
public class LiveTVActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);
        VideoView videoView = findViewById(R.id.live_tv_video);
        String streamUrl = new PreferenceHelper(this).getString("stream_url", "");
        videoView.setVideoURI(Uri.parse(streamUrl));
        videoView.start();
    }
}
