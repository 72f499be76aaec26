/*
 * Checks whether an email is on the newsletter list whose id is in the mailChimpListID resource.
 * setEmail builds the request text from the API key and the email. The base class posts it,
 * expects a JSON array back and wraps it as {"results": [...]}. parseJson then scans that array
 * for an entry whose id equals the list id and sets subscribed. Call setEmail before execute, and
 * read isSubscribed in the listener's onSuccess.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Verificar se o utilizador está registado na Newsletter
 */
public class WS_IsSubscribed extends WS_Subscribe {

    /**
     * Only the constructor sets this back to false, so a reused instance keeps a true from an
     * earlier reply.
     */
    private boolean subscribed;


    public WS_IsSubscribed(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        url = String.format(context.getString(R.string.newsletter_list), context.getString(R.string.mailchimpDC));
        // With POSTARRAY the base class sends setBody's bytes and passes the array reply on as
        // {"results": array}, the shape parseJson reads.
        method = POSTARRAY;
        subscribed = false;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public void setEmail(String email) {
        // Unlike the inherited format, the list id is not formatted into this body, so it is
        // matched in the reply instead.
        body = String.format(context.getString(R.string.newsletter_body_list), context.getString(R.string.mailchimpApiKey), email);
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONArray results = jsonObject.getJSONArray("results");
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        // An entry without an id reads as "-" from getString instead of throwing,
                        // so the loop keeps going to the next entry.
                        if (getString(obj, "id").equals(context.getString(R.string.mailChimpListID))) {
                            subscribed = true;
                            break;
                        }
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
