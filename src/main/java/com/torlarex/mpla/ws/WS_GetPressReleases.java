/*
 * Reuses the document request and its parser for press releases, changing only the endpoint.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

public class WS_GetPressReleases extends WS_GetDocuments
{
    public WS_GetPressReleases(Context context, ListenerWebserviceResponse listenerWebserviceResponse)
    {
    	super(context, listenerWebserviceResponse);

    	// Overwrites the url the parent constructor just set; parsing is inherited unchanged.
    	url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_press_relesaes);
    }
}
