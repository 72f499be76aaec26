/*
 * Fetches press releases into the inherited document screen. myOnCreate builds the request,
 * refresh runs it, and the success callback passes the parsed list to displayDocuments. On error
 * the inherited load-error display is told whether documents from an earlier load are still held.
 * onDestroy asks the service to cancel its request.
 */
package com.torlarex.mpla.press_releases;

import com.torlarex.mpla.documents.Documents;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_GetPressReleases;

import java.util.HashMap;

public class PressReleases extends Documents
{
	private WS_GetPressReleases ws_getPressReleases;


	@Override
	protected void myOnCreate()
	{
		ws_getPressReleases = new WS_GetPressReleases(getActivity(), new ListenerWebserviceResponse()
		{
	        @Override
	        public void onSuccess()
	        {
	        	documents = ws_getPressReleases.getDocuments();
	        	displayDocuments();
	        }

	        @Override
	        public void onError(int errorCode, HashMap errors)
	        {
	        	showLoadError(swipeRefreshLayout, documents.size() > 0);
	        }
		});
	}


	@Override
	protected void refresh()
	{
		ws_getPressReleases.execute();
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (ws_getPressReleases != null)
			ws_getPressReleases.cancelRequest(getActivity());
	}
}
