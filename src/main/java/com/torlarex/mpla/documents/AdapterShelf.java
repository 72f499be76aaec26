/*
 * Supplies the shelf grid with one cover image per document, each sized from the screen density
 * and tagged with the document's pdf value so that clicks reach the fragment passed in. Images
 * load through Volley's ImageLoader with a bitmap cache owned by this adapter. setDocuments must
 * be called before the grid asks for a count, because the list starts as null.
 */
package com.torlarex.mpla.documents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlarex.mpla.common.BitmapLruCache;
import com.torlarex.mpla.common.Utils;

import java.util.ArrayList;

public class AdapterShelf extends BaseAdapter {
    private Context mContext;
    private ArrayList<Document> documents;
    private Documents fragment;
    private ImageLoader.ImageCache imageCache;
    private final ImageLoader imageLoader;

    public AdapterShelf(Documents fragment) {
        this.fragment = fragment;
        this.mContext = fragment.getContext();
        this.imageCache = new BitmapLruCache();
        this.imageLoader = new ImageLoader(Utils.getRequestQueue(mContext), imageCache);
    }

    public void setDocuments(ArrayList<Document> documents) {
        this.documents = documents;
    }

    public int getCount() { return documents.size(); }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return 0; }

    // cria uma nova imageview para cada item referenciado pelo Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkImageView networkImageView;
        if (convertView == null) {
            // se a view não for reutilizada, então inicializa o layout
            networkImageView = new NetworkImageView(mContext);
            float scale = mContext.getResources().getDisplayMetrics().density;
            // Sizes are given in dp, converted to pixels and truncated. At density 1.5 a cover is
            // 120 by 174 px, with 6 px of padding at the top and bottom.
            int width = (int) (80 * scale);
            int height = (int) (116 * scale);
            networkImageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            int padding = (int) (4 * scale);
            networkImageView.setPadding(0, padding, 0, padding);
            networkImageView.setScaleType(ImageView.ScaleType.FIT_END);
        } else {
            networkImageView = (NetworkImageView) convertView;
        }
        // These are set outside the branch so that a recycled view drops the previous position's
        // URL, tag and listener and takes this position's. Documents.onClick turns the tag into
        // the URL for the PDF viewer.
        networkImageView.setImageUrl(documents.get(position).getImage(), imageLoader);
        networkImageView.setTag(documents.get(position).getPdf());
        networkImageView.setOnClickListener(fragment);
        return networkImageView;
    }
}
