/*
 * A player screen on MainActivity's base. It reads the address from the launching intent, adds
 * playback controls and starts at once; the toolbar's up arrow finishes the screen through goBack.
 */
package com.torlarex.mpla.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torlarex.mpla.MainActivity;
import com.torlarex.mpla.R;

/**
 * Plays the video that TabVideos passes under "video_url" in the Intent.EXTRA_INTENT bundle.
 */
public class VideoPlayer extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        setToolBar(true);

        // The extra bundle must be present and hold "video_url", since it is read with no check.
        Bundle bundle = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(bundle.getString("video_url")));
        videoView.start();
    }
}
