/*
 * Logs in with a Facebook account id. It reuses the register form fields (name, email and
 * password) and adds id_facebook, posting to its own endpoint. The reply is parsed as a login, so
 * a status-0 reply fills the user id and secret.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

import java.util.Map;

/**
 * Efetuar login pelo Facebook
 */
public class WS_LoginFace extends WS_Register{

    private String idFacebook;

    public WS_LoginFace(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_login_face);

        idFacebook = "";
    }

    public void setIdFacebook(String idFacebook) {this.idFacebook = idFacebook;}

    public String getIdFacebook(){return idFacebook;}

    public String getName(){return name;}

    @Override
    protected Map<String, String> setParams() {
        // Starting from the register map means name, email and password go with the Facebook id.
        Map<String, String>  params = super.setParams();
        params.put("id_facebook", idFacebook);

        return params;
    }
}
