/*
 * Shows a swipeable gallery of wallpaper images and saves the one on screen to the device.
 * onCreate builds a reusable confirmation dialog and the wallpaper request. onStart runs the
 * request only while no wallpapers are held, and the success callback fills the list and installs
 * a pager adapter that loads each image by URL. The download menu item opens the dialog, and its
 * OK button hands the current page's URL to a background task that writes the file under the
 * pictures folder. The wallpapers list is read by the dialog, the page listener and the adapter.
 */
package com.torlarex.mpla.wallpapers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.BitmapLruCache;
import com.torlarex.mpla.common.MyNetworkImageView;
import com.torlarex.mpla.common.Utils;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_GetWallpapers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class Walpapers extends MyFragment
{
	/**
	 * Image URLs in page order. Each successful load replaces the whole list, and the adapter,
	 * page listener and save button all read it at the moment they run.
	 */
	private ArrayList<String> wallpapers;
	private ViewPager pager;
	private WS_GetWallpapers ws_getWallpapers;
	/**
	 * Built once in onCreate and reused for every download request.
	 */
	private AlertDialog dialog;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    // Needed so that onCreateOptionsMenu below is called for this fragment.
	    setHasOptionsMenu(true);

	    wallpapers = new ArrayList<>();

	    dialog = new AlertDialog.Builder(getActivity()).create();
	    dialog.setTitle(getString(R.string.app_name));
	    dialog.setMessage(getString(R.string.save_wallpaper));
	    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
	    {
		    public void onClick(DialogInterface dialogInterface, int i)
		    {
		    	// The URL is looked up when OK is pressed, so the page shown at that moment is
		    	// saved, not the one shown when the dialog opened.
		    	saveImage(wallpapers.get(pager.getCurrentItem()));

		        dialogInterface.dismiss();
		    }
		});
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
        {       
	        @Override
	        public void onClick(DialogInterface dialogInterface, int i)
	        {
	        	dialogInterface.dismiss();
	        }
	    });

		ws_getWallpapers = new WS_GetWallpapers(getActivity(), new ListenerWebserviceResponse()
		{
	        @Override
	        public void onSuccess()
	        {
	        	// Takes the service's own list object; a later parse gives the service a new list,
	        	// so this reference keeps the old one.
	        	wallpapers = ws_getWallpapers.getWallpapers();
	        	displayWallpapers();
	        }

	        @Override
	        public void onError(int errorCode, HashMap errors)
	        {
	        	// Passes null where the press-release screen passes its swipe layout, plus whether
	        	// wallpapers from an earlier load are still held.
	        	showLoadError(null, wallpapers.size() > 0);
	        }
		});
	}


	@Override
	public void onStart()
	{
	    super.onStart();

	    // Skips the request once wallpapers are held, so returning to the fragment does not reload
	    // them; an empty or failed load leaves the list empty, so the next start tries again.
	    if (wallpapers.size() == 0)
	    	ws_getWallpapers.execute();
	}


	@Override
	public void onDestroy()
	{
	    super.onDestroy();

	    if (ws_getWallpapers != null)
	    	ws_getWallpapers.cancelRequest(getActivity());
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.wallpapers, container, false);

		myOnCreateView(v);

		
		pager = (ViewPager)v.findViewById(R.id.wallpapers_pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position)
			{
				((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle((position+1) + getString(R.string.from) + wallpapers.size());
			}
		});

		return v;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_wallpapers, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_download:
				// Nothing to save until the wallpapers have loaded.
				if (wallpapers.size() > 0)
					dialog.show();
				// The click is consumed even when nothing is loaded and the dialog stays closed.
				return true;
		}

		return super.onOptionsItemSelected(item);
	}


	private void displayWallpapers()
	{
		if (wallpapers.size() > 0)
		{
			// A new adapter is set on every successful load so the pager rebuilds its pages from
			// the replaced list.
			pager.setAdapter(new PagerAdapterWallpapers(getActivity()));

			((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle("1" + getString(R.string.from) + wallpapers.size());

			layoutResults.setVisibility(View.VISIBLE);
		}
		else
		{
			fieldError.setText(R.string.no_wallpapers);
			layoutNoResults.setVisibility(View.VISIBLE);
		}

		// Hidden in both branches, so the loading layout goes away whether or not results arrived.
		layoutLoading.setVisibility(View.GONE);
	}


	private void saveImage(String imageUrl)
	{
		// A new task is created for each save, since an AsyncTask instance can run only once.
		DownloadImageTask downloadImageTask = new DownloadImageTask();
		downloadImageTask.imageUrl = imageUrl;
		downloadImageTask.execute();
	}


	/**
	 * Each page is a view inflated for its position and also serves as its own key, which
	 * isViewFromObject compares by identity.
	 */
	private class PagerAdapterWallpapers extends PagerAdapter
    {
        private Context context;
        private final ImageLoader imageLoader;


        public PagerAdapterWallpapers(Context context)
        {
            this.context = context;

            BitmapLruCache lruCache = new BitmapLruCache();
            // Each adapter gets an empty bitmap cache; images load through the shared request queue.
            imageLoader = new ImageLoader(Utils.getRequestQueue(getActivity()), lruCache);
        }


        @Override
        public int getCount()
        {
			// Reads the outer list at call time, so the count follows whichever list the fragment
			// currently holds.
			return wallpapers.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Inflated without a parent and then added to the container by hand, as PagerAdapter
            // expects instantiateItem to do.
            View v = View.inflate(context, R.layout.picture, null);

			MyNetworkImageView image = (MyNetworkImageView)v.findViewById(R.id.image);
			image.setImageUrl(wallpapers.get(position), imageLoader);

			container.addView(v);
			return v;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The cast expects the root of R.layout.picture to be a FrameLayout.
            container.removeView((FrameLayout)object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) { return view == object; }
    }


	private class DownloadImageTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Set by saveImage before execute; onPreExecute and doInBackground both read it.
		 */
		private String imageUrl;
		/**
		 * Chosen on the UI thread in onPreExecute and written in doInBackground.
		 */
		private File file;

		@Override
		protected void onPreExecute()
		{
			// A black overlay at alpha 128 of 255, about half opaque, covers the pager while the
			// download runs.
			layoutLoading.setBackgroundColor(Color.argb(128, 0, 0, 0));
			layoutLoading.setVisibility(View.VISIBLE);

			// External storage root, then the pictures folder, then a folder named after the app.
			File dir = new File(Environment.getExternalStorageDirectory() + "/" + 
					Environment.DIRECTORY_PICTURES + "/" +
					getString(R.string.app_name));
			dir.mkdirs();
			// The name keeps the slash found by lastIndexOf, e.g. a URL ending in /a/b.jpg gives
			// /b.jpg, which File joins onto dir as dir/b.jpg.
			file = new File(dir, imageUrl.substring(imageUrl.lastIndexOf("/")));
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				URL url = new URL(imageUrl);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				// A GET sends no body; output on would make it a POST.
				c.setDoOutput(false);
				c.connect();

				// Both streams close when this block ends, before the finally below disconnects;
				// if the file cannot be opened, the response stream is never requested.
				try (FileOutputStream fos = new FileOutputStream(file); InputStream inp = c.getInputStream())
				{
					byte[] buffer = new byte[1024];
					int len;
					// read returns -1 at the end of the stream, which ends the copy; each pass
					// writes only the len bytes actually read.
					while ((len = inp.read(buffer)) > 0)
						fos.write(buffer, 0, len);
				}
				finally
				{
					c.disconnect();
				}
			}
			catch (MalformedURLException e)
			{
				// This catch must come before the IOException catch, since it is a subclass of
				// IOException; it can only come from new URL, before the file is opened, so there
				// is nothing to delete.
				e.printStackTrace();
				return e;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// no partial file is left behind
				file.delete();
				return e;
			}

			// A failure returns its exception, and onPostExecute shows the error instead of the
			// downloaded message.
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			layoutLoading.setVisibility(View.GONE);
			// Runs on the UI thread; a null result means the copy finished, and any returned
			// exception selects the error text.
			Toast.makeText(getActivity(), result == null ? R.string.wallpaper_downloaded : R.string.erro_webservices, Toast.LENGTH_SHORT).show();
		}
	}
}
