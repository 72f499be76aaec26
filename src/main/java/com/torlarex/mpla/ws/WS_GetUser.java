/*
 * Turns the first entry of the reply's data array into a User with name, email, address, birthday,
 * telephone, numberMpla, and the ids and names of region and city. The constructor forwards the
 * secret and user id and fixes the endpoint. parseJson keeps the earlier User when the reply is
 * null or its status is non-zero, and sets success to false when the status, the data array or any
 * field cannot be read. getUser returns whatever User the last parse left.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;
import com.torlarex.mpla.mympla.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one user's profile. The secret and user id are passed on to the base request.
 */
public class WS_GetUser extends Webservice
{
	private User user;


    public WS_GetUser(Context context, ListenerWebserviceResponse listenerWebserviceResponse, String secret, int userId)
    {
    	super(context, listenerWebserviceResponse, secret, userId);

    	url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_user);

    	// Gives getUser an empty User until a parse replaces it.
    	this.user = new User();
    }


    // Get functions


    public User getUser() { return user; }


    // JSON parser


    @Override
   	protected void parseJson(JSONObject json)
   	{
       	// A null reply only sets success to false; user stays as it was.
       	if (json != null)
       	{
              	try
              	{
	              	errorCode = json.getInt("status");

	              	if (errorCode == 0)
	              	{
	               		// A missing data array throws JSONException here, which goes to the outer
	               		// catch and sets success to false with a stack trace.
	               		JSONArray jsonArray = json.getJSONArray("data");
                        try
                        {
                        	// Replaced before any field is read, so a failure partway leaves a
                        	// partly filled User rather than the earlier one.
                        	user = new User();
                            // Only entry 0 is read, so further entries are ignored; an empty array
                            // throws at getJSONObject(0) and sets success to false without a stack
                            // trace.
                            user.setName(getString(jsonArray.getJSONObject(0), "name"));
                            user.setEmail(getString(jsonArray.getJSONObject(0), "email"));
                            user.setAddress(getString(jsonArray.getJSONObject(0), "address"));
                            // The reply key is birthday, while the setter is setBirthdate.
                            user.setBirthdate(getString(jsonArray.getJSONObject(0), "birthday"));
                            user.setTelephone(getString(jsonArray.getJSONObject(0), "telephone"));
                            user.setNumberMpla(getInt(jsonArray.getJSONObject(0), "numberMpla"));
                            // Region id and name come from the provincia_id and provincia_nome
                            // keys, and city from cidade_id and cidade_nome.
                            user.setIdRegion(getInt(jsonArray.getJSONObject(0), "provincia_id"));
                            user.setRegion(getString(jsonArray.getJSONObject(0), "provincia_nome"));
                            user.setIdCity(getInt(jsonArray.getJSONObject(0), "cidade_id"));
                            user.setCity(getString(jsonArray.getJSONObject(0), "cidade_nome"));
                        }
						catch (Exception e) { success = false; }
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
