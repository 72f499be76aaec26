/*
 * Stand-in for Firebase Cloud Messaging's service (the push host is not had here): the host's
 * part is one call of onMessageReceived with the message it delivers.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
