/*
 * Updates the user's profile. The instance is built with a secret and a user id. setParams adds
 * the profile fields to the secret and user_id fields the base class supplies. The reply is
 * checked only by its status field.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

import java.util.Map;

/**
 * Atualizar dados do utilizador
 */
public class WS_SetUser extends Webservice{

    private String name;
    private String address;
    private String birthdate;
    private String telephone;
    private String numberMpla;
    private int    idCity;
    private String email;

    /**
     * These credentials are sent as the secret and user_id fields with every post from this
     * instance.
     */
    public WS_SetUser(Context context, ListenerWebserviceResponse listener, String secret, int userId) {
        super(context, listener, secret, userId);
        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_set_user);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setNumberMpla(String numberMpla){this.numberMpla = numberMpla;}

    public void setIdCity(int idCity) {
        this.idCity = idCity;
    }

    public void setEmail(String email) {this.email = email;}

    @Override
    protected Map<String, String> setParams() {
        Map<String, String>  params = super.setParams();
        params.put("name", name);
        params.put("address", address);
        // The server-side field name is birthday, though the setter is setBirthdate.
        params.put("birthday", birthdate);
        params.put("telephone", telephone);
        params.put("numberMpla",numberMpla);
        // An id never set goes out as "0", since int fields start at zero. String fields never set
        // stay null.
        params.put("cidade_id", String.valueOf(idCity));
        params.put("email", email);

        return params;
    }
}
