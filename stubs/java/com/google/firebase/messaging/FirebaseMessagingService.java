/*
 * Stand-in for Firebase Cloud Messaging and Firebase Installations (com.google.firebase:firebase-messaging),
 * which no registry serves here: only the members this app calls. Ids and tokens are made on the
 * device and kept in the app preferences; the tasks come back completed (play-services-tasks).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives pushes and token changes; no push reaches the device here, so these run only when called.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDeletedMessages() {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
