/*
 * Requests a list of documents and parses the JSON reply into Document objects with a title, date,
 * image, PDF and category title. The constructor sets the endpoint; subclasses may overwrite url
 * and keep this parser. Each parseJson call replaces the list that getDocuments returns. A
 * non-zero status leaves the list empty, a null reply or an unreadable status or data array sets
 * success to false, and an entry that fails to parse is skipped.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;
import com.torlarex.mpla.documents.Document;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WS_GetDocuments extends Webservice
{
	private ArrayList<Document> documents;


    public WS_GetDocuments(Context context, ListenerWebserviceResponse listenerWebserviceResponse)
    {
    	super(context, listenerWebserviceResponse);

    	url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_documents);

    	documents = new ArrayList<>();
    }


    // Get functions


    public ArrayList<Document> getDocuments() { return documents; }


    // JSON parser


    @Override
    protected void parseJson(JSONObject json)
    {
       	// Cleared before parsing so no documents from an earlier reply survive a failed or
       	// non-zero one.
       	documents = new ArrayList<>();

       	if (json != null)
       	{
              	try
              	{
	              	// Only status 0 leads to reading data; any other value stays in errorCode and
	              	// this method does not change success.
	              	errorCode = json.getInt("status");

	              	if (errorCode == 0)
	              	{
	               		// getJSONArray throws when data is absent or not an array, so the outer
	               		// catch sets success to false.
	               		JSONArray jsonArray = json.getJSONArray("data");
	               		if (jsonArray != null)
	               		{
	               			for (int i=0; i<jsonArray.length(); i++)
	               			{
	               				// Per-entry guard: one malformed document is dropped and the loop
	               				// continues with the next index.
	               				try
	               				{
	                				Document document = new Document();

	               					document.setTitle(getString(jsonArray.getJSONObject(i), "title"));
	               					document.setDate(getCalendar(jsonArray.getJSONObject(i), "date"));
	               					document.setImage(getString(jsonArray.getJSONObject(i), "image"));
	               					document.setPdf(getString(jsonArray.getJSONObject(i), "pdf"));
	               					document.setCatTitle(getString(jsonArray.getJSONObject(i), "cat_title"));

	               		    		documents.add(document);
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
              else
            	  success = false;
    }
}
