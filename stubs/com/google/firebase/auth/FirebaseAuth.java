/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth), a sign-in service
 * that is not rebuilt here: anonymous sign-in always succeeds with a user id made once and kept
 * in the app's preferences ("firebase_auth"), so it lasts on the device as the real one does.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Context context;

    private FirebaseAuth(Context context) {
        this.context = context;
    }

    /**
     * The sign-in of the running application (a new one when the application is new).
     */
    public static synchronized FirebaseAuth getInstance() {
        Context context = ActivityThread.currentApplication();
        if (instance == null || instance.context != context) {
            instance = new FirebaseAuth(context);
        }
        return instance;
    }

    public Task<AuthResult> signInAnonymously() {
        SharedPreferences preferences = context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("uid", uid).apply();
        }
        return Tasks.forResult(new AuthResult(new FirebaseUser(uid)));
    }
}
