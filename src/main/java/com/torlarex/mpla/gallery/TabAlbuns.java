/*
 * Lists photo albums fetched by WS_GetAlbuns and opens an album's pictures in GalleryDetails when
 * a row is tapped. onCreate builds the adapter and the request with its listener once.
 * onCreateView binds the views and the swipe refresh. onStart fetches only while no albums are
 * held, otherwise redisplays them. Since the list and request live from onCreate, they survive the
 * view being rebuilt when the tab is switched.
 */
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
import com.torlarex.mpla.ws.WS_GetAlbuns;

import java.util.ArrayList;
import java.util.HashMap;

public class TabAlbuns extends MyFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AdapterAlbuns adapterAlbuns;
    private WS_GetAlbuns ws_getAlbuns;
    /**
     * Replaced wholesale by each successful response and shared with the adapter by reference.
     */
    private ArrayList<Album> albuns;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.albuns = new ArrayList<>();
        this.adapterAlbuns = new AdapterAlbuns(this);

        // On success the list is replaced with the service's result and shown; an error shows
        // instead of the loading view or the refresh.
        this.ws_getAlbuns = new WS_GetAlbuns(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // The request object holds its result, so the list is read from it after success.
                albuns = ws_getAlbuns.getAlbuns();
                displayAlbuns();
            }

            @Override
            public void onError(int error, HashMap params) {
                // Passes whether albums are already held, so an error on refresh can be shown
                // differently from one on first load.
                showLoadError(swipeRefreshLayout, albuns.size() > 0);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_albuns, container, false);
        // displayAlbuns uses layoutResults, layoutNoResults, layoutLoading and fieldError. These
        // must be bound from this view before a result arrives.
        myOnCreateView(v);

        // Setup refresh listener which triggers new data loading
        this.swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.yellow);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reruns the same request object; its success handler replaces the list.
                ws_getAlbuns.execute();
            }
        });

        this.recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setAdapter(this.adapterAlbuns);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // An empty list also triggers a fetch, so an album service returning nothing is asked
        // again each time the fragment starts.
        if(this.albuns.size() == 0) {
            // first load
            this.ws_getAlbuns.execute();
        } else {
            displayAlbuns();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(this.ws_getAlbuns != null) {
            // The request was built with the activity, so it is cancelled with the activity as
            // well.
            this.ws_getAlbuns.cancelRequest(getActivity());
        }
    }

    private void displayAlbuns() {
        // Only a non-empty list reaches the adapter; both branches stop the refresh spinner.
        if(this.albuns.size() > 0) {
            // The adapter gets this same list, so the indexes used in onClick match the rows.
            this.adapterAlbuns.setAlbuns(this.albuns);
            this.adapterAlbuns.notifyDataSetChanged();

            if(this.swipeRefreshLayout.isRefreshing()) {
                this.swipeRefreshLayout.setRefreshing(false);
            }

            this.layoutResults.setVisibility(View.VISIBLE);
        } else {
            // no albuns
            this.swipeRefreshLayout.setRefreshing(false);
            this.layoutResults.setVisibility(View.GONE);
            this.fieldError.setText(R.string.no_albuns);
            this.layoutNoResults.setVisibility(View.VISIBLE);
        }

        // Hidden in both branches, since any result ends the first load.
        this.layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The tag holds the position set in AdapterAlbuns.onBindViewHolder.
        int pos = Integer.valueOf(view.getTag().toString());

        // The action is built from two string resources; the target reads the bundle under
        // EXTRA_INTENT and key ARG_URLS, and an album without URLs opens an empty pager.
        Intent i = new Intent(getString(R.string.app_package) + getString(R.string.ecra_gallery_details));
        Bundle b = new Bundle();
        b.putStringArrayList(GalleryDetails.ARG_URLS, this.albuns.get(pos).getUrls());
        i.putExtra(Intent.EXTRA_INTENT, b);
        startActivity(i);
    }
}
