/*
 * Callback pair through which a web service reports its outcome.
 */
package com.torlarex.mpla.ws;

import java.util.HashMap;

public interface ListenerWebserviceResponse
{
	void onSuccess();

    void onError(int errorCode, HashMap<String, String> errors);
}
