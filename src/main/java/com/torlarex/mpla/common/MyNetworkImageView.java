package com.torlarex.mpla.common;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The NetworkImageView of the picture layout that the gallery and wallpaper pagers fill.
 */
public class MyNetworkImageView extends NetworkImageView {

    public MyNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
