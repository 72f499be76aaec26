/*
 * Feeds video rows into a RecyclerView, showing each video's preview image through a Volley
 * ImageLoader with its own bitmap cache, its date as dd/MM/yyyy and its title. TabVideos supplies
 * the list through setVideos and handles row clicks. It finds the clicked video by the position
 * stored in each row's tag.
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

public class AdapterVideos
        extends RecyclerView.Adapter<AdapterVideos.ViewHolder> {

    private TabVideos fragment;
    private ArrayList<Video> videos;
    private SimpleDateFormat sdf;
    private ImageLoader.ImageCache imageCache;
    private final ImageLoader imageLoader;

    public AdapterVideos(TabVideos fragment) {
        this.fragment = fragment;
        this.videos = new ArrayList<>();
        this.sdf = new SimpleDateFormat("dd/MM/yyyy");
        this.imageCache = new BitmapLruCache();
        // The shared request queue is reached through the fragment's activity, so the adapter must
        // be created once the fragment is attached.
        this.imageLoader = new ImageLoader(Utils.getRequestQueue(this.fragment.getActivity()), this.imageCache);
    }

    /**
     * Stores the reference as given; notifyDataSetChanged must follow for the rows to update.
     */
    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows show the preview image, not the video URL, which only the click handler uses.
        holder.image.setImageUrl(this.videos.get(position).getPreview(), this.imageLoader);
        holder.date.setText(this.sdf.format(this.videos.get(position).getDate().getTime()));
        holder.title.setText(this.videos.get(position).getTitle());
        // TabVideos.onClick turns this tag back into an index and plays that video's URL, so the
        // adapter and fragment lists must match.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public NetworkImageView image;
        public TextView date;
        public TextView title;

        public ViewHolder(View v) {
            super(v);
            // One listener, the fragment, serves all rows; the tag is what identifies the row.
            v.setOnClickListener(fragment);
            this.image = (NetworkImageView)v.findViewById(R.id.row_video_image);
            this.date = (TextView)v.findViewById(R.id.row_video_field_date);
            this.title = (TextView)v.findViewById(R.id.row_video_field_title);
        }
    }
}
