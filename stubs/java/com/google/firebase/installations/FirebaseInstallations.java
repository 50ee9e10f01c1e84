/*
 * Stand-in for Firebase Cloud Messaging and Firebase Installations (com.google.firebase:firebase-messaging),
 * which no registry serves here: only the members this app calls. Ids and tokens are made on the
 * device and kept in the app preferences; the tasks come back completed (play-services-tasks).
 */
package com.google.firebase.installations;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstallations {

    private static final String PREFS = "com.google.firebase.installations";
    private static final String KEY_FID = "fid";

    private static FirebaseInstallations instance;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    /**
     * The installation id: 22 url-safe characters from 17 random bytes whose first four bits are
     * 0111, made once and kept.
     */
    public Task<String> getId() {
        return Tasks.forResult(readId());
    }

    private synchronized String readId() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String fid = prefs.getString(KEY_FID, null);
        if (fid == null) {
            byte[] bytes = new byte[17];
            new SecureRandom().nextBytes(bytes);
            bytes[0] = (byte) (0x70 | (bytes[0] & 0x0F));
            fid = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
            prefs.edit().putString(KEY_FID, fid).commit();
        }
        return fid;
    }
}
