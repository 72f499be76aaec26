/*
 * Shows a pull-to-refresh list of links fetched from a web service and opens the one tapped.
 * onCreate builds the adapter and the request, whose callbacks store the result and redraw.
 * onStart fires the request only while no links are held, and a swipe fires it again. displayLinks
 * needs onCreateView to have run, since it touches the refresh layout and the layouts set up by
 * myOnCreateView; the request is cancelled in onDestroy.
 */
package com.torlarex.mpla.links;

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
import com.torlarex.mpla.ws.WS_GetLinks;

import java.util.ArrayList;
import java.util.HashMap;

public class Links extends MyFragment implements View.OnClickListener
{
	private ArrayList<Link> links;
	private RecyclerView recyclerView;
	private AdapterLinks adapterLinks;

	protected SwipeRefreshLayout swipeRefreshLayout;
	private WS_GetLinks ws_getLinks;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		links = new ArrayList<>();

		adapterLinks = new AdapterLinks(this);

		ws_getLinks = new WS_GetLinks(getActivity(), new ListenerWebserviceResponse() {
			@Override
			public void onSuccess()
			{
				// Replaces the whole list reference with the service result; the adapter receives
				// that same list in displayLinks.
				links = ws_getLinks.getLinks();
				displayLinks();
			}
			@Override
			public void onError(int error, HashMap extra)
			{
				// The second argument tells the error display whether links are already on screen:
				// false when the first load fails, true when a later refresh fails.
				showLoadError(swipeRefreshLayout, links.size() > 0);
			}
		});
	}


	@Override
	public void onStart()
	{
		super.onStart();
		// Keeps a list held across restarts from being fetched again on each start; an empty
		// result leaves the size at zero, so the next start retries.
		if (links.size() == 0)
		{
			ws_getLinks.execute();
		}
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (ws_getLinks != null)
		{
			ws_getLinks.cancelRequest(getActivity());
		}
	}


	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.links, container, false);

		myOnCreateView(view);

		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.yellow);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				ws_getLinks.execute();
			}
		});

		recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapterLinks);

		return view;
	}


	private void displayLinks()
	{
		if (links.size() > 0)
		{
			adapterLinks.setLinks(links);
			adapterLinks.notifyDataSetChanged();

			if (swipeRefreshLayout.isRefreshing())
			{
				swipeRefreshLayout.setRefreshing(false);
			}

			layoutResults.setVisibility(View.VISIBLE);
		}
		else
		{
			swipeRefreshLayout.setRefreshing(false);
			layoutResults.setVisibility(View.GONE);
			fieldError.setText(R.string.no_links);
			layoutNoResults.setVisibility(View.VISIBLE);
		}

		layoutLoading.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View view)
	{
		onClickWebsite(view.getTag().toString());
	}
}
