/*
 * Feeds one year's grid of document covers in the calendar view, creating a NetworkImageView per
 * cell at a fixed size over a background color and loading the image through Volley. Each cell
 * carries its document's pdf value as a tag and routes clicks to the fragment, which opens the
 * viewer from that tag. The list given to setDocuments is the one the Year keeps, so it must be
 * set before the grid asks for a count.
 */
package com.torlarex.mpla.documents;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.BitmapLruCache;
import com.torlarex.mpla.common.Utils;

import java.util.ArrayList;

public class CoverAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Document> documents;
    private Documents fragment;
    private ImageLoader.ImageCache imageCache;
    private final ImageLoader imageLoader;

    /**
     * Each instance builds its own bitmap cache and loads through the shared request queue;
     * displayDocuments creates one per year on every load.
     */
    public CoverAdapter(Documents fragment) {
        this.fragment = fragment;
        this.mContext = fragment.getContext();
        this.imageCache = new BitmapLruCache();
        this.imageLoader = new ImageLoader(Utils.getRequestQueue(mContext), imageCache);
    }

    public void setDocuments(ArrayList<Document> documents) {
        this.documents = documents;
    }

    public int getCount() {
        return documents.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // cria uma nova imageview para cada item referenciado pelo Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkImageView networkImageView;
        if (convertView == null) {
            // se a view não for reutilizada, então inicializa o layout
            networkImageView = new NetworkImageView(mContext);
            float scale = mContext.getResources().getDisplayMetrics().density;
            // The pixel size comes from dp and is truncated, so at density 1.5 the cell is 165 by
            // 240 px. CENTER_CROP fills the cell and trims the overflow.
            int width = (int)(110 * scale);
            int height = (int)(160 * scale);
            networkImageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            networkImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteA4));
            networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            networkImageView = (NetworkImageView) convertView;
        }
        // This is rebound on every call, whether the view is new or reused, so a recycled cell
        // shows this position's cover and opens this position's PDF.
        networkImageView.setImageUrl(documents.get(position).getImage(), imageLoader);
        networkImageView.setTag(documents.get(position).getPdf());
        networkImageView.setOnClickListener(fragment);
        return networkImageView;
    }
}
