/*
 * Requests the link list and parses the JSON reply into Link objects built from each entry's name
 * and url. parseJson starts a new list on every call, and getLinks returns it. A non-zero status
 * leaves it empty, a null reply or an unreadable status or data array sets success to false, and
 * an entry that fails to parse is skipped.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;
import com.torlarex.mpla.links.Link;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WS_GetLinks extends Webservice
{
	private ArrayList<Link> links;


    public WS_GetLinks(Context context, ListenerWebserviceResponse listenerWebserviceResponse)
    {
    	super(context, listenerWebserviceResponse);

    	url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_links);

    	links = new ArrayList<>();
    }


    // Get functions


    public ArrayList<Link> getLinks() { return links; }


    // JSON parser


    @Override
    protected void parseJson(JSONObject json)
    {
       	// Reset first so a failed reply leaves an empty list rather than old links.
       	links = new ArrayList<>();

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
	               					// An entry that is not a JSON object throws here and is
	               					// skipped by the empty catch; the other links are still added.
	               					links.add(new Link(getString(jsonArray.getJSONObject(i), "name"), getString(jsonArray.getJSONObject(i), "url")));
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
