/*
 * Stand-in for AdColony's banner view (com.adcolony.sdk.AdColonyAdView), which is not served: a
 * plain FrameLayout.
 */
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context, String zoneId) {
        super(context);
    }
}
