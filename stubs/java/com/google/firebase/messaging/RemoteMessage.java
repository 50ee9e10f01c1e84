/*
 * Stand-in for Firebase Cloud Messaging and Firebase Installations (com.google.firebase:firebase-messaging),
 * which no registry serves here: only the members this app calls. Ids and tokens are made on the
 * device and kept in the app preferences; the tasks come back completed (play-services-tasks).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The message's data pairs: the bundle's string values, without the "google."/"gcm." keys and
     * "from" that the transport adds.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
