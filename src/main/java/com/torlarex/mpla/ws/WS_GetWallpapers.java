/*
 * Requests the wallpaper list and keeps each entry's image field as a plain URL string. parseJson
 * replaces the list on each call, and getWallpapers returns it. A non-zero status leaves it empty,
 * a null reply or an unreadable status or data array sets success to false, and an entry that
 * fails to parse is skipped.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WS_GetWallpapers extends Webservice
{
	private ArrayList<String> wallpapers;


    public WS_GetWallpapers(Context context, ListenerWebserviceResponse listenerWebserviceResponse)
    {
    	super(context, listenerWebserviceResponse);

    	url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_wallpapers);

    	wallpapers = new ArrayList<>();
    }


    // Get functions


    public ArrayList<String> getWallpapers() { return wallpapers; }


    // JSON parser


    @Override
    protected void parseJson(JSONObject json)
    {
       	// Reset before parsing so a failed reply leaves an empty list rather than old URLs.
       	wallpapers = new ArrayList<>();

       	if (json != null)
       	{
              	try
              	{
	              	errorCode = json.getInt("status");

	              	if (errorCode == 0)
	              	{
	               		JSONArray jsonArray = json.getJSONArray("data");
	               		if (jsonArray != null)
	               		{
	               			for (int i=0; i<jsonArray.length(); i++)
	               			{
	               				try
	               				{
		               				// Only the image field is kept, in reply order; the pager
		               				// shows the pages in this order.
		               				wallpapers.add(getString(jsonArray.getJSONObject(i), "image"));
	               				}
	               				catch (Exception e) {}
	               			}
	               		}
	               	}
              	} catch (Exception e)
              	{
              		success = false;

              		e.printStackTrace();
              	}
              } 
              	else success = false;
    }
}
