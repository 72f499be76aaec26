/*
 * Shows two tabs, albums and videos, in a FragmentTabHost whose tab fragments live in this
 * fragment's child fragment manager. The tab titles are set in onCreate because onCreateView needs
 * them to build the tabs. Each title is both the tab's tag and the text of its custom indicator
 * view.
 */
package com.torlarex.mpla.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;

public class Gallery extends MyFragment {

    public String TAB_ALBUNS;
    public String TAB_VIDEOS;

    private FragmentTabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.TAB_ALBUNS = "Álbuns";
        this.TAB_VIDEOS = "Vídeos";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery, container, false);
        this.tabHost = (FragmentTabHost)v.findViewById(android.R.id.tabhost);
        // setup must run before any addTab, since it gives the host the fragment manager and the
        // container for tab contents.
        this.tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        setupTab(this.TAB_ALBUNS, TabAlbuns.class);
        setupTab(this.TAB_VIDEOS, TabVideos.class);

        return v;
    }

    /**
     * The tab fragment is created from its class with no arguments, and the label text doubles as
     * the tab tag, so labels must be distinct.
     */
    private void setupTab(String text, Class c) {
        this.tabHost.addTab(this.tabHost.newTabSpec(text).setIndicator(createTabView(this.tabHost.getContext(), text)),
                c, null);
    }

    /**
     * Inflating with a new LinearLayout as root attaches the layout to it and returns that
     * wrapper, which becomes the indicator.
     */
    private View createTabView(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, new LinearLayout(context));
        ((TextView)view.findViewById(R.id.tabsText)).setText(text);
        return view;
    }
}
