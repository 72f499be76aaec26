/*
 * Registers an account by posting name, email and password to the register endpoint. It inherits
 * the login parsing, so a status-0 reply also yields the user id and secret.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

import java.util.Map;

/**
 * Efetuar registo
 */
public class WS_Register extends WS_Login{

    protected String name;

    public WS_Register(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_register);

        name = "";
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected Map<String, String> setParams() {
        // The login map already holds email and password; only name is added here.
        Map<String, String>  params = super.setParams();
        params.put("name", name);

        return params;
    }
}
