/*
 * Stand-in for ironSource's integration check (com.ironsource.mediationsdk.integration), which is
 * not served: it only logs.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "validateIntegration: stand-in SDK");
    }
}
