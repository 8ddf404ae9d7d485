package com.common.android.auth;

/**
 * Result of an anonymous sign-in.
 */
public interface AuthListener {
    void onSignInSuccess();

    void onSignInFailed();
}
