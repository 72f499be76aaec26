/*
 * Requests the news list and parses the JSON reply into Noticia objects with a title, description,
 * image, date and highlight flag. parseJson replaces the list on each call, and getNoticias
 * returns it. A non-zero status leaves it empty, a null reply or an unreadable status or data
 * array sets success to false, and an entry that fails to parse is skipped.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;
import com.torlarex.mpla.news.Noticia;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WS_GetNews extends Webservice
{
    private ArrayList<Noticia> noticias;


    public WS_GetNews(Context context, ListenerWebserviceResponse listenerWebserviceResponse)
    {
        super(context, listenerWebserviceResponse);

        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_news);

        noticias = new ArrayList<>();
    }


    // Get functions


    public ArrayList<Noticia> getNoticias() { return noticias; }


    // JSON parser


    @Override
    protected void parseJson(JSONObject json)
    {
       	// Reset before parsing so news from an earlier reply never survives a failed one.
       	noticias = new ArrayList<>();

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
	               					Noticia noticia = new Noticia();

	               					noticia.setTitle(getString(jsonArray.getJSONObject(i), "title"));
	               					noticia.setDescription(getString(jsonArray.getJSONObject(i), "description"));
	               					noticia.setImage(getString(jsonArray.getJSONObject(i), "image"));
	               					noticia.setDate(getCalendar(jsonArray.getJSONObject(i), "date"));
		               				// Only the value 1 marks a highlight, e.g. 0 or 2 both give
		               				// false.
		               				noticia.setHighlight(getInt(jsonArray.getJSONObject(i), "highlight") == 1);

	               		    		// Added only after every field above was read; an exception in
	               		    		// any of them skips this entry through the catch below.
	               		    		noticias.add(noticia);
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
