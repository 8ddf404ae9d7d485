/*
 * Stand-in for Play Core's in-app update factory (the real one talks to the Play Store app, which
 * cannot run here).
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }
}
