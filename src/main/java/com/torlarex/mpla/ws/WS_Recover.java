/*
 * Posts one email field to the password recovery endpoint. The reply is judged only by its status
 * field, through the base parseJson. The field starts null, so setEmail must be called before
 * execute.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Recuperar password
 */
public class WS_Recover extends Webservice{

    private String email;

    public WS_Recover(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_recover);
    }

    public void setEmail(String email) {this.email = email;}

    @Override
    protected Map<String, String> setParams() {
        Map<String, String>  params = new HashMap<>();
        params.put("email", email);

        return params;
    }
}
