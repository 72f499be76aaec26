/*
 * Requests the provinces and parses each one, with its id, its name and its list of cities, into a
 * Provincia holding Item entries. It is the only service among these that switches the request to
 * GET. parseJson replaces the list on each call, and getProvincias returns it. A non-zero status
 * leaves it empty, a null reply or an unreadable status or data array sets success to false, and a
 * bad province or city is skipped.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;
import com.torlarex.mpla.common.Item;
import com.torlarex.mpla.mympla.Provincia;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WS_GetProvincias extends Webservice
{
	private ArrayList<Provincia> provincias;


    public WS_GetProvincias(Context context, ListenerWebserviceResponse listenerWebserviceResponse)
    {
    	super(context, listenerWebserviceResponse);

    	url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_provincias);

    	// The only service among these that sets method; the others keep what the base constructor
    	// chose.
    	method = GET;
    	provincias = new ArrayList<>();
    }


    // Get functions


    public ArrayList<Provincia> getProvincias() { return provincias; }


    // JSON parser


    @Override
    protected void parseJson(JSONObject json)
    {
    	// Reset before parsing so provinces from an earlier reply never survive a failed one.
    	provincias = new ArrayList<>();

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
			               			// Each entry supplies an id and a name from nome; a failure
			               			// here, or a missing cidades array below, skips the whole
			               			// province.
			               			Provincia provincia = new Provincia(getInt(jsonArray.getJSONObject(i), "id"), getString(jsonArray.getJSONObject(i), "nome"));

			               			JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("cidades");
		       						if (jArray != null)
		       						{
		       							for (int j=0; j<jArray.length(); j++)
					       				{
		       								try
		       								{
		       									// A city that fails to parse is skipped, and the
		       									// province keeps its other cities.
		       									provincia.addCity(new Item(getInt(jArray.getJSONObject(j), "id"), getString(jArray.getJSONObject(j), "nome")));
		       								}
		       								catch (Exception e) {}
					       				}
		       						}

			               			// Reached only after the city loop, so the province is added
			               			// with every city that parsed.
			               			provincias.add(provincia);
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
