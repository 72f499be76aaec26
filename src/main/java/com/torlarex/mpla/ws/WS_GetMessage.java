/*
 * Fetches a single message and keeps its title and description. parseJson walks every entry of the
 * data array, and getTitle and getDescription return what it left.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WS_GetMessage extends Webservice
{
	private String title;
	private String description;


	public WS_GetMessage(Context context, ListenerWebserviceResponse listenerWebserviceResponse)
	{
		super(context, listenerWebserviceResponse);

		url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_message);
	}


	// Get functions


	public String getTitle()	    { return title; }
	public String getDescription() 	{ return description; }


	// JSON parser


	@Override
	protected void parseJson(JSONObject json)
	{
		// title and description are not cleared first, so a reply with no entries keeps earlier
		// values, which are null before the first parse.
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
						// Every entry overwrites both fields, so the last readable entry wins,
						// e.g. with three entries the third one's text is kept.
						for (int i=0; i<jsonArray.length(); i++)
						{
							try
							{
								title = getString(jsonArray.getJSONObject(i), "title");
								description = getString(jsonArray.getJSONObject(i), "description");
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
		} else success = false;
	}
}
