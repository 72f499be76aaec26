/*
 * Feeds album rows into a RecyclerView. Each row shows the album's first picture through a Volley
 * ImageLoader backed by this adapter's own BitmapLruCache, the album date as dd/MM/yyyy and its
 * title. The owning TabAlbuns fragment hands over the list through setAlbuns and listens for row
 * clicks. Each row carries its position in the view tag, which the fragment reads back to find the
 * clicked album.
 */
package com.torlarex.mpla.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.BitmapLruCache;
import com.torlarex.mpla.common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AdapterAlbuns
        extends RecyclerView.Adapter<AdapterAlbuns.ViewHolder> {

    private TabAlbuns fragment;
    /**
     * Starts empty so getItemCount returns 0 until the fragment supplies data.
     */
    private ArrayList<Album> albuns;
    private SimpleDateFormat sdf;
    private ImageLoader.ImageCache imageCache;
    private final ImageLoader imageLoader;

    public AdapterAlbuns(TabAlbuns fragment) {
        this.fragment = fragment;
        this.albuns = new ArrayList<>();
        this.sdf = new SimpleDateFormat("dd/MM/yyyy");
        this.imageCache = new BitmapLruCache();
        // The shared request queue is reached through the fragment's activity, so the adapter must
        // be created once the fragment is attached.
        this.imageLoader = new ImageLoader(Utils.getRequestQueue(this.fragment.getActivity()), this.imageCache);
    }

    /**
     * Keeps the caller's list reference without copying; the caller must call notifyDataSetChanged
     * afterwards for rows to refresh.
     */
    public void setAlbuns(ArrayList<Album> albuns) {
        this.albuns = albuns;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_noticia, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An album with no URLs gets an empty string instead of get(0), which would throw on an
        // empty list.
        holder.image.setImageUrl(this.albuns.get(position).getUrls().size() > 0? this.albuns.get(position).getUrls().get(0):"",
                this.imageLoader);
        holder.date.setText(this.sdf.format(this.albuns.get(position).getDate().getTime()));
        holder.title.setText(this.albuns.get(position).getTitle());
        // TabAlbuns.onClick parses this tag back into an index of its own list, so both must hold
        // the same list in the same order.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return this.albuns.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public NetworkImageView image;
        public TextView date;
        public TextView title;

        public ViewHolder(View v) {
            super(v);
            // Every row shares the fragment as its click listener, which tells rows apart only by
            // the tag set in onBindViewHolder.
            v.setOnClickListener(fragment);
            this.image = (NetworkImageView)v.findViewById(R.id.row_noticia_image);
            this.date = (TextView)v.findViewById(R.id.row_noticia_field_date);
            this.title = (TextView)v.findViewById(R.id.row_noticia_field_title);
            // The news row layout is reused here, so its share button is hidden for albums.
            v.findViewById(R.id.row_noticia_btn_share).setVisibility(View.GONE);
        }
    }
}
