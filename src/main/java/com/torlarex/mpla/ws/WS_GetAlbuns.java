/*
 * Requests the album list and turns the JSON reply into Album objects, each with a title, a date
 * and a list of photo URLs. The constructor fixes the endpoint, parseJson replaces the list on
 * each call, and getAlbuns returns that same list. A non-zero status leaves the list empty. A null
 * reply, or one without a readable status or data array, sets success to false, while an album or
 * photo that fails to parse is skipped and the rest are kept.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;
import com.torlarex.mpla.gallery.Album;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WS_GetAlbuns extends Webservice
{
	private ArrayList<Album> albuns;


    public WS_GetAlbuns(Context context, ListenerWebserviceResponse listenerWebserviceResponse)
    {
    	super(context, listenerWebserviceResponse);

    	url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_albuns);

    	albuns = new ArrayList<>();
    }


    // Get functions


    public ArrayList<Album> getAlbuns() { return albuns; }


    // JSON parser


    @Override
   	protected void parseJson(JSONObject json)
   	{
       	// Reset first so a failed or non-zero reply never leaves albums from an earlier call.
       	albuns = new ArrayList<>();

       	if (json != null)
       	{
              	try
              	{
	              	// getInt throws if status is missing, which lands in the outer catch below.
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
			               			Album album = new Album();

			               			album.setTitle(getString(jsonArray.getJSONObject(i), "title"));
			               			album.setDate(getCalendar(jsonArray.getJSONObject(i), "date"));

		       						// A missing photos array throws here and drops the whole album
		       						// through the catch below, while one bad photo only skips that
		       						// URL.
		       						JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("photos");
		       						if (jArray != null)
		       						{
		       							for (int j=0; j<jArray.length(); j++)
					       				{
		       								try
		       								{
		       									album.addUrl(getString(jArray.getJSONObject(j), "url"));
		       								}
		       								catch (Exception e) { }
					       				}
		       						}

               			    		albuns.add(album);
	               				}
	               				catch (Exception e) { }
		               		}
	               		}
	               	}
              	} 
              	catch (Exception e)
              	{
              		success = false;

              		e.printStackTrace();
              	}
              } 
              	else success = false;
	}
}
