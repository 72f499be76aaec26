/*
 * Feeds a RecyclerView with rows showing a link's name and URL, inflating row_link for each
 * holder. Every row's click goes to the Links fragment given at construction, and each row view
 * carries its URL as its tag so that fragment can open it. setLinks only swaps the list reference,
 * so the caller must notify the adapter afterwards.
 */
package com.torlarex.mpla.links;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlarex.mpla.R;

import java.util.ArrayList;

public class AdapterLinks extends RecyclerView.Adapter<AdapterLinks.ViewHolder>
{
	private Links fragment;
	private ArrayList<Link> links;


	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public TextView name;
		public TextView url;


		public ViewHolder(View itemView)
		{
			super(itemView);
			// All rows share one listener, so the fragment tells them apart only through the tag
			// set in onBindViewHolder.
			itemView.setOnClickListener(fragment);

			name = (TextView)itemView.findViewById(R.id.row_link_field_name);
			url = (TextView)itemView.findViewById(R.id.row_link_field_url);
		}
	}


	public AdapterLinks(Links fragment)
	{
		this.fragment = fragment;
		links = new ArrayList<>();
	}


	public void setLinks(ArrayList<Link> links)
	{
		this.links = links;
	}


	@Override
	public AdapterLinks.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_link, parent, false);

		return new ViewHolder(view);
	}


	@Override
	public void onBindViewHolder(AdapterLinks.ViewHolder holder, int position)
	{
		if (position < links.size())
		{
			holder.name.setText(links.get(position).getName());
			holder.url.setText(links.get(position).getUrl());

			holder.itemView.setTag(links.get(position).getUrl());
		}
	}


	@Override
	public int getItemCount()
	{
		return links.size();
	}
}
