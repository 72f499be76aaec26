/*
 * Shows a list of news items in a RecyclerView, giving highlighted items a larger row layout that
 * also fills in the description. One Volley image loader, backed by a bitmap cache, loads each
 * row's picture. That same cache is handed to ShareNews, so sharing can reuse a bitmap that is
 * already on screen. The owning fragment listens for clicks on every row, and each row is tagged
 * with its position so the fragment can find the clicked item. The list starts empty, and after
 * setNoticias the caller must call notifyDataSetChanged itself.
 */
package com.torlarex.mpla.news;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.BitmapLruCache;
import com.torlarex.mpla.common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AdapterNews extends RecyclerView.Adapter<AdapterNews.ViewHolder> {

    private News fragment;
    private ArrayList<Noticia> noticias;
    private SimpleDateFormat sdf;
    /**
     * Kept as a field so the share handler can look up the bitmaps already downloaded for visible
     * rows.
     */
    private ImageLoader.ImageCache imageCache;
    private final ImageLoader imageLoader;

    public AdapterNews(News news) {
        this.fragment = news;
        noticias = new ArrayList<>();
        // Dates come out as day/month/year with zero padding, so 5 March 2016 is shown as
        // 05/03/2016.
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        imageCache = new BitmapLruCache();
        imageLoader = new ImageLoader(Utils.getRequestQueue(fragment.getActivity()), imageCache);
    }

    public void setNoticias(ArrayList<Noticia> noticias) {
        // Stores the caller's list by reference rather than copying it, so later changes to that
        // list show up after a refresh.
        this.noticias = noticias;
    }

    //  This method allow you to set a different layout in case the news is a highlight
    @Override
    public int getItemViewType(int position) {
        // The value 4 must match the check in onCreateViewHolder, or highlighted items would get
        // the plain layout.
        return ( noticias.get(position).isHighlight() ) ? 4 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        //  Check the better layout before to create a item
        if ( viewType == 4 ) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_noticia_highlight, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_noticia, parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions at or beyond the list size are left unbound.
        if (position < noticias.size()) {
            holder.image.setImageUrl(noticias.get(position).getImage(), imageLoader);
            holder.date.setText(sdf.format(noticias.get(position).getDate().getTime()));
            holder.title.setText(noticias.get(position).getTitle());

            if ( noticias.get(position).isHighlight() ) {
                // Only highlight rows set the description. The plain layout shows date, title,
                // image and share button only.
                holder.description.setText(noticias.get(position).getDescription());
            }

            // News.onClick reads this tag back as an integer to pick the item, so it must stay the
            // adapter position.
            holder.itemView.setTag(position);
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareNews.onClickShare(imageCache, noticias.get(position), fragment.getActivity());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return noticias.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView image;

        public TextView date;
        public TextView title;
        public TextView description;    //  Just show for Highlights
        public ImageButton share;

        public ViewHolder(View itemView) {
            super(itemView);
            // Every row, of either layout, sends its clicks to the News fragment.
            itemView.setOnClickListener(fragment);
            image = (NetworkImageView) itemView.findViewById(R.id.row_noticia_image);
            date = (TextView) itemView.findViewById(R.id.row_noticia_field_date);
            title = (TextView) itemView.findViewById(R.id.row_noticia_field_title);
            // Looked up for both layouts but only filled for highlight rows.
            description = (TextView) itemView.findViewById(R.id.row_noticia_field_body);
            share = (ImageButton) itemView.findViewById(R.id.row_noticia_btn_share);
        }
    }
}
