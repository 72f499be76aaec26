/*
 * Adds an email to the newsletter list by posting a raw text body built from the API key, the list
 * id and the email. The URL template takes the data-centre resource. setEmail must run before
 * execute, because without it setBody returns null and no payload is sent. A reply holding a code
 * field is treated as a failure, and that code reaches the listener as errorCode.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.android.volley.VolleyLog;
import com.torlarex.mpla.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class WS_Subscribe extends Webservice {

    /**
     * Request text shared with subclasses, which may replace its format in their own setEmail.
     */
    protected String body;

    public WS_Subscribe(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        url = String.format(context.getString(R.string.newsletter_subscribe), context.getString(R.string.mailchimpDC));
        // POST_BODY routes through executePostBody, which sends setBody's bytes as the payload
        // instead of form fields.
        method = POST_BODY;
    }

    public void setEmail(String email) {
        body = String.format(context.getString(R.string.newsletter_body), context.getString(R.string.mailchimpApiKey), context.getString(R.string.mailChimpListID), email);
    }

    @Override
    protected byte[] setBody() {
        try {
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            // the body holds the API key, so it is not written to the log
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of the body using %s", "utf-8");
            return null;
        }
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // A reply without code counts as success, since errorCode stays at the 0 that
                // execute set.
                if (jsonObject.has("code")) {
                    success = false;
                    errorCode = getInt(jsonObject, "code");
                }
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        } else
            success = false;
    }
}
