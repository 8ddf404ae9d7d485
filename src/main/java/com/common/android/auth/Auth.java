package com.common.android.auth;

/**
 * A sign-in implementation that AuthHelper loads by class name.
 */
public interface Auth {
    void signInAnonymously(AuthListener listener);
}
