package com.torlarex.mpla.firebase;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torlarex.mpla.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static MyFirebaseMessagingService instance;
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Storing this in the static field lets getInstance return the most recently constructed
     * service, or null before any has been created.
     */
    public MyFirebaseMessagingService() {
        instance = this;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A data-only message has no notification, so no body to show.
        if (remoteMessage.getNotification() == null)
            return;
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());

        // Forward the notification body to the main activity
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("message", remoteMessage.getNotification().getBody());
        m.setData(b);
        // The body travels under the key "message" in the message's data bundle, so the handler
        // behind handlerPush must read that key.
        MainActivity.handlerPush.sendMessage(m);
    }

    private void sendNotification(String messageBody) {
    }



    public static MyFirebaseMessagingService getInstance() {
        return instance;
    }
}
