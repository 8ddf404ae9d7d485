/*
 * Lazily created singleton that loads an Auth implementation by class name through reflection and
 * forwards anonymous sign-in to it. destroy clears the loaded implementation and the singleton, so
 * the next getInstance builds a new helper.
 */
package com.common.android.auth;

public class AuthHelper {

    private final static String TAG = "AuthHelper";

    private Auth mAuth;

    private static AuthHelper instance;

    private AuthHelper() {
    }

    public static AuthHelper getInstance() {
        if (instance == null) {
            synchronized (AuthHelper.class) {
                if (instance == null) {
                    instance = new AuthHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Needs a public no-arg constructor. Failures are only printed and leave mAuth as it was,
     * which is null before the first load, so sign-in then does nothing and calls no listener.
     */
    private void initAuth() {
        try {
            Class<?> clazz = Class.forName("com.common.android.authhelper.MkAuth");
            mAuth = (Auth) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param listener callback of auth result listener
     */
    public void signInAnonymously(AuthListener listener) {
        // Runs on every call, so each sign-in gets a fresh Auth instance when loading succeeds.
        initAuth();
        if (mAuth != null) {
            mAuth.signInAnonymously(listener);
        }
    }

    /**
     * Not synchronized, unlike the creation path in getInstance.
     */
    public static void destroy() {
        if (instance != null) {
            if (instance.mAuth != null) {
                instance.mAuth = null;
            }
        }

        instance = null;
    }
}
