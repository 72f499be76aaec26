/*
 * Shows one news item in full: its date, image, title and body. The item comes from the bundle
 * that News.onClick puts under EXTRA_INTENT. The activity keeps its own bitmap cache for the image
 * and passes that cache to ShareNews, so the share button can attach the picture already loaded.
 */
package com.torlarex.mpla.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlarex.mpla.MainActivity;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.BitmapLruCache;
import com.torlarex.mpla.common.Utils;

import java.text.SimpleDateFormat;

public class NewsDetails extends MainActivity {

    public static final String ARG_NOTICIA = "noticia";

    private Noticia noticia;
    private NetworkImageView image;
    private ImageLoader.ImageCache imageCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        // Shows the toolbar, passing true.
        setToolBar(true);

        //  Get the bundle to show correct news
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                // Every field filled below reads from this item.
                noticia = bundle.getParcelable(ARG_NOTICIA);
            }
        }

        //  Fill layout with the correct information
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        TextView textView = (TextView) findViewById(R.id.news_details_field_date);
        // Uses the same dd/MM/yyyy pattern as the list rows, so dates look the same on both
        // screens.
        textView.setText(sdf.format(noticia.getDate().getTime()));

        // Stored in a field because onClickShare must pass this exact cache for the loaded bitmap
        // to be found.
        imageCache = new BitmapLruCache();
        ImageLoader imageLoader = new ImageLoader(Utils.getRequestQueue(this), imageCache);
        image = (NetworkImageView) findViewById(R.id.news_details_image);
        image.setImageUrl(noticia.getImage(), imageLoader);

        textView = (TextView) findViewById(R.id.news_details_field_title);
        textView.setText(noticia.getTitle());

        textView = (TextView) findViewById(R.id.news_details_field_body);
        textView.setText(noticia.getDescription());
    }

    public void onClickShare(View view) {
        // Shares the displayed item, together with the cache that its image was loaded into.
        ShareNews.onClickShare(imageCache, noticia, this);
    }
}
