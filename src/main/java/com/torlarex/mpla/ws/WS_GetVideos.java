/*
 * Requests the video list and parses the JSON reply into Video objects with a title, date, preview
 * and url. parseJson replaces the list on each call, and getVideos returns it. A non-zero status
 * leaves the list empty, a null reply or an unreadable status or data array sets success to false,
 * and an entry that fails to parse is skipped.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;
import com.torlarex.mpla.gallery.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WS_GetVideos extends Webservice
{
	private ArrayList<Video> videos;


    public WS_GetVideos(Context context, ListenerWebserviceResponse listenerWebserviceResponse)
    {
        super(context, listenerWebserviceResponse);

        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_videos);

        videos = new ArrayList<>();
    }


    // Get functions


    public ArrayList<Video> getVideos() { return videos; }


    // JSON parser


    @Override
    protected void parseJson(JSONObject json)
    {
       	// Cleared before parsing so videos from an earlier reply never survive a failed or
       	// non-zero one.
       	videos = new ArrayList<>();

       	if (json != null)
       	{
              	try
              	{
	              	errorCode = json.getInt("status");

	              	// Any status other than 0 is kept in errorCode and leaves the list empty, with
	              	// success untouched here.
	              	if (errorCode == 0)
	              	{
	               		JSONArray jsonArray = json.getJSONArray("data");
	               		if (jsonArray != null)
	               		{
	               			for (int i=0; i<jsonArray.length(); i++)
	               			{
	               				// Per-entry guard: a malformed video is dropped and the loop moves
	               				// on, so one bad entry does not lose the others.
	               				try
	               				{
	               					Video video = new Video();

	               					video.setTitle(getString(jsonArray.getJSONObject(i), "title"));
	               					video.setDate(getCalendar(jsonArray.getJSONObject(i), "date"));
	               					video.setPreview(getString(jsonArray.getJSONObject(i), "preview"));
	               					video.setUrl(getString(jsonArray.getJSONObject(i), "url"));

	               		    		videos.add(video);
	               				}
	               				catch (Exception e) { }
	               			}
	               		}
	               	}
              	} catch (Exception e)
              	{
              		success = false;

              		e.printStackTrace();
              	}
              } else success = false;
    }
}
