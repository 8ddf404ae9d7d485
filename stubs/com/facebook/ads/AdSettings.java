/*
 * Stand-in for Meta Audience Network's settings (com.facebook.ads.AdSettings), which are not served.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AdSettings {
    public static void turnOnSDKDebugger(Context context) {
        Log.d("AdSettings", "SDK debugger on");
    }
}
