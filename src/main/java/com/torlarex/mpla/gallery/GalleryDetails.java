/*
 * Pages through a list of picture URLs, one image per page, with the action bar subtitle showing
 * the current page out of the total. The URLs arrive in a Bundle stored under Intent.EXTRA_INTENT
 * with key ARG_URLS, as TabAlbuns sends them. The inner pager adapter and the page listener both
 * read the same urls field.
 */
package com.torlarex.mpla.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.torlarex.mpla.MainActivity;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.BitmapLruCache;
import com.torlarex.mpla.common.MyNetworkImageView;
import com.torlarex.mpla.common.Utils;

import java.util.ArrayList;

public class GalleryDetails extends MainActivity {
    public static final String ARG_URLS = "urls";

    private ViewPager pager;
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_details);
        setToolBar(true);

        // This empty list stays only when the intent or its bundle is missing; otherwise the
        // bundle's list replaces it.
        this.urls = new ArrayList<>();

        Intent i = getIntent();
        if(i != null) {
            Bundle b = i.getBundleExtra(Intent.EXTRA_INTENT);
            if(b != null) {
                this.urls = b.getStringArrayList(ARG_URLS);
            }
        }

        this.pager = (ViewPager)findViewById(R.id.gallery_pager);
        this.pager.setAdapter(new PagerAdapterGallery(this));
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the second of five pages shows 2, the from string,
                // then 5.
                getSupportActionBar().setSubtitle((position + 1) + getString(R.string.from) + urls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The page listener only fires on page changes, so the first page's subtitle is set by
        // hand.
        getSupportActionBar().setSubtitle("1" + getString(R.string.from) + this.urls.size());
    }

    /**
     * Each page loads its image through this adapter's own ImageLoader and cache, separate from
     * the list adapters' caches.
     */
    private class PagerAdapterGallery extends PagerAdapter {

        private Context context;
        private final ImageLoader imageLoader;

        public PagerAdapterGallery(Context context) {
            this.context = context;

            BitmapLruCache cache = new BitmapLruCache();
            this.imageLoader = new ImageLoader(Utils.getRequestQueue(context), cache);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand, so instantiateItem
            // returns the page view itself as the key.
            View v = View.inflate(this.context, R.layout.picture, null);

            ((MyNetworkImageView)v.findViewById(R.id.image)).setImageUrl(urls.get(position), this.imageLoader);
            container.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the picture layout's root to be a FrameLayout.
            container.removeView((FrameLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity because instantiateItem returns the page view as its key object.
            return view == object;
        }
    }
}
