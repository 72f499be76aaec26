package com.torlarex.mpla.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_GetVideos;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists videos fetched by WS_GetVideos and opens the video player screen with the tapped video's
 * URL. onCreate builds the adapter and request once. onCreateView binds the views and the swipe
 * refresh. onStart fetches only while the list is empty, otherwise shows what is held. The list
 * and request survive view recreation because they are created in onCreate, not with the view.
 */
public class TabVideos extends MyFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AdapterVideos adapterVideos;
    private WS_GetVideos ws_getVideos;
    /**
     * Each successful response replaces this list; the adapter holds the same reference.
     */
    private ArrayList<Video> videos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.videos = new ArrayList<>();
        this.adapterVideos = new AdapterVideos(this);

        // On success the list is replaced with the service's result and shown; an error shows
        // instead of the loading view or the refresh.
        this.ws_getVideos = new WS_GetVideos(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // The result is read from the request object after it reports success.
                videos = ws_getVideos.getVideos();
                displayVideos();
            }

            @Override
            public void onError(int error, HashMap params) {
                // Tells the error display whether videos are already on screen, so a failed
                // refresh differs from a failed first load.
                showLoadError(swipeRefreshLayout, videos.size() > 0);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_videos, container, false);

        // displayVideos uses layoutResults, layoutNoResults, layoutLoading and fieldError. These
        // must be bound from this view before a result arrives.
        myOnCreateView(v);

        this.swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.yellow);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh reruns the one request object built in onCreate.
                ws_getVideos.execute();
            }
        });

        this.recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setAdapter(adapterVideos);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A service that returns no videos leaves the list empty, so each start asks again.
        if(this.videos.size() == 0) {
            // first load
            this.ws_getVideos.execute();
        } else {
            // load from memory
            displayVideos();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(this.ws_getVideos != null) {
            // Cancelled using the activity it was created with.
            this.ws_getVideos.cancelRequest(getActivity());
        }
    }

    private void displayVideos() {
        // Only a non-empty list reaches the adapter; both branches stop the refresh spinner.
        if(this.videos.size() > 0) {
            // Sharing the list reference keeps positions in onClick aligned with the rows.
            this.adapterVideos.setVideos(this.videos);
            this.adapterVideos.notifyDataSetChanged();

            if(this.swipeRefreshLayout.isRefreshing()) {
                this.swipeRefreshLayout.setRefreshing(false);
            }

            this.layoutResults.setVisibility(View.VISIBLE);
        } else {
            // no videos
            this.swipeRefreshLayout.setRefreshing(false);
            this.layoutResults.setVisibility(View.GONE);
            this.fieldError.setText(R.string.no_videos);
            this.layoutNoResults.setVisibility(View.VISIBLE);
        }

        // The loading view goes away whether or not videos came back.
        this.layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Reads the position that AdapterVideos stored in the row's tag.
        int pos = Integer.valueOf(view.getTag().toString());

        // The player screen is reached by an action built from two string resources.
        Intent i = new Intent(getString(R.string.app_package) + getString(R.string.ecra_video_player));
        Bundle b = new Bundle();
        // The player receives the URL under the key video_url inside the EXTRA_INTENT bundle.
        b.putString("video_url", this.videos.get(pos).getUrl());
        i.putExtra(Intent.EXTRA_INTENT, b);
        startActivity(i);
    }
}
