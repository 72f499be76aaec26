/*
 * Removes an email from the newsletter list. It keeps the subscribe body and reply parsing and
 * changes only the target URL.
 */
package com.torlarex.mpla.ws;

import android.content.Context;

import com.torlarex.mpla.R;

public class WS_Unsubscribe extends WS_Subscribe {

    public WS_Unsubscribe(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        url = String.format(context.getString(R.string.newsletter_unsubscribe), context.getString(R.string.mailchimpDC));
    }
}
