/*
 * Logs in by posting the email and password as form fields to the login endpoint. When the reply's
 * status is 0, parseJson stores the user id and secret in the base fields that calls needing user
 * data send. Both values start as empty strings, so set them before execute.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Efetuar login
 */
public class WS_Login extends Webservice{

    private String email;
    private String password;

    public WS_Login(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        email = "";
        password = "";

        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_login);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected Map<String, String> setParams() {
        // A fresh map rather than super.setParams(), so the base secret and user_id fields are not
        // sent with a login.
        Map<String, String>  params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        return params;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // A missing or non-integer status throws and is caught below, which marks the call
                // failed. A non-zero status reaches the listener through onError as the code.
                errorCode = jsonObject.getInt("status");

                if (errorCode == 0) {
                    try {
                        // getInt and getString return -1 and "-" for absent fields instead of
                        // throwing, so a status-0 reply without them still succeeds with those
                        // values stored.
                        userId = getInt(jsonObject, "user_id");
                        secret = getString(jsonObject, "secret");
                    } catch (Exception e) {
                        success = false;
                    }
                }
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        } else
            success = false;
    }
}
