/*
 * Stand-in for the Facebook SDK (a sign-in service that is not had here): only what the app's
 * Login calls. The account "signed in" on the stand-in is the one given to
 * AccessToken.setCurrentAccessToken and Profile.setCurrentProfile.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    /**
     * Answers on the main thread with the requested fields of the signed-in account: its id, and
     * its name while the current profile belongs to that id. The stand-in knows no e-mail.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                String fields = parameters.getString("fields", "id,name");
                Profile profile = Profile.getCurrentProfile();
                try {
                    if (fields.contains("id")) me.put("id", accessToken.getUserId());
                    if (fields.contains("name") && profile != null && profile.getId().equals(accessToken.getUserId()))
                        me.put("name", profile.getName());
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
