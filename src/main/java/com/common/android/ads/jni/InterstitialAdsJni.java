package com.common.android.ads.jni;

/**
 * Cocos2d-x bridge for interstitial ads: keeps the debug and set-up state AdsManager.setup hands to the
 * engine side when the game runs under Cocos2d-x.
 */
public class InterstitialAdsJni {
    private static InterstitialAdsJni instance;
    private boolean debugMode = false;
    private boolean inited = false;

    public static synchronized InterstitialAdsJni getInstance() {
        if (instance == null) {
            instance = new InterstitialAdsJni();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }
}
