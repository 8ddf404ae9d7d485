package com.common.android.authhelper;

import com.common.android.auth.Auth;
import com.common.android.auth.AuthListener;
import com.common.android.utils.TLog;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The Auth that AuthHelper loads by name: anonymous sign-in with Firebase Authentication. The
 * result reaches the listener on the main thread.
 */
public class MkAuth implements Auth {
    private static final String TAG = "MkAuth";

    @Override
    public void signInAnonymously(AuthListener listener) {
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                TLog.d(TAG, "signInAnonymously success, uid = ", task.getResult().getUser().getUid());
                if (listener != null) listener.onSignInSuccess();
            } else {
                TLog.e(TAG, "signInAnonymously failed: ", task.getException());
                if (listener != null) listener.onSignInFailed();
            }
        });
    }
}
