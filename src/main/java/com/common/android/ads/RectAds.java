package com.common.android.ads;

import com.common.android.ads.listener.AdsListener;

/**
 * The rect format as AdsManager drives it. The SDK has no rect ad units (MkRectAd is only a queue
 * type, and AdsManager never preloads or shows rects), so there is nothing to set up, interrupt
 * or recover.
 */
public class RectAds {
    private static RectAds instance;

    public static synchronized RectAds getInstance() {
        if (instance == null) {
            instance = new RectAds();
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        instance = null;
    }

    public void setInited(boolean inited) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setAdsListener(AdsListener listener) {
    }

    public void interruptRequests() {
    }

    public void recoveryRequests() {
    }
}
