/*
 * Streams a fixed address taken from string resources into one video view with playback controls.
 * Playback starts as soon as the view is created, so each rebuild of the fragment's view starts
 * the stream again.
 */
package com.torlarex.mpla.live;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;

/**
 * Live section: plays the stream whose address is the live_url string.
 */
public class Live extends MyFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live, container, false);
        VideoView videoView = (VideoView) view.findViewById(R.id.live_video);
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoURI(Uri.parse(getString(R.string.live_url)));
        videoView.start();
        return view;
    }
}
