/*
 * Loads the news list from a webservice and shows it through AdapterNews, with swipe to refresh.
 * onCreate builds the adapter and the request. onStart starts the request only while no news are
 * held, so coming back to the fragment does not reload. On success the request's list replaces the
 * field and goes to the adapter. On error, showLoadError is told whether old items are still on
 * screen. Tapping a row opens the details screen, passing the chosen item as a Parcelable, and
 * onDestroy cancels any request still pending.
 */
package com.torlarex.mpla.news;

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
import com.torlarex.mpla.ws.WS_GetNews;

import java.util.ArrayList;
import java.util.HashMap;

public class News extends MyFragment implements View.OnClickListener {

    private WS_GetNews ws_getNews;
    private ArrayList<Noticia> noticias;
    private AdapterNews adapterNews;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  Creating all the necessary objects for work in the background and display data
        noticias = new ArrayList<>();
        adapterNews = new AdapterNews(this);
        // The request object is reused for the first load and for every swipe refresh. Its
        // callbacks touch views built in myOnCreateView, so those views must exist before a
        // response arrives.
        ws_getNews = new WS_GetNews(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // The field is replaced with the request's list. onClick indexes this same list,
                // so it stays in step with what the adapter shows.
                noticias = ws_getNews.getNoticias();
                displayNoticias();
            }

            @Override
            public void onError(int errorCode, HashMap data) {
                // The second argument is true when earlier news are still displayed, letting the
                // error handling keep the list visible.
                showLoadError(swipeRefreshLayout, noticias.size() > 0);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        //  Load data from webservice to display later
        if (noticias.size() == 0) {
            // With an empty list this loads the news. Once items are held, later starts skip the
            // network call and only a swipe refreshes.
            ws_getNews.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cancel is keyed to the activity, so no callback arrives after the fragment is gone.
        if (ws_getNews != null) { ws_getNews.cancelRequest(getActivity()); }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.news, container, false);
        // Sets up the refresh layout and the list, after the superclass hook.
        myOnCreateView(layout);

        return layout;
    }

    @Override
    protected void myOnCreateView(View view) {
        super.myOnCreateView(view);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reruns the same request, and displayNoticias or the error stops the
                // spinner.
                ws_getNews.execute();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // A vertical linear layout gives one row per news item.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapterNews);
    }

    private void displayNoticias() {
        // An empty result shows the no-news message instead of the list. In both cases the loading
        // layout and the refresh spinner are hidden.
        if (noticias.size() > 0) {
            // The adapter gets the same list instance rather than a copy.
            adapterNews.setNoticias(noticias);
            adapterNews.notifyDataSetChanged();

            //  Hide swipe to refresh after load the list
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // The results layout is made visible again, since an earlier empty result may have
            // hidden it.
            layoutResults.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            layoutResults.setVisibility(View.GONE);
            fieldError.setText(R.string.no_news);
            layoutNoResults.setVisibility(View.VISIBLE);
        }

        layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The tag is the adapter position set in onBindViewHolder. For example, a tag of 3 opens
        // noticias.get(3).
        int position = Integer.valueOf(view.getTag().toString());
        // The intent action is built from two string resources, the app package followed by the
        // details screen name.
        Intent ecra = new Intent(getString(R.string.app_package) + getString(R.string.ecra_news_details));
        Bundle bundle = new Bundle();
        // The key "noticia" must match NewsDetails.ARG_NOTICIA.
        bundle.putParcelable("noticia", noticias.get(position));
        // The bundle is nested under EXTRA_INTENT, and NewsDetails reads it back with
        // getBundleExtra using the same key.
        ecra.putExtra(Intent.EXTRA_INTENT, bundle);
        startActivity(ecra);
    }
}
