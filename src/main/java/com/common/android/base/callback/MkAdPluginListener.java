package com.common.android.base.callback;

import com.common.android.base.adunit.AdCloseType;

/**
 * Lifecycle events a network plugin reports to its owner, from load start to close.
 */
public interface MkAdPluginListener {

    void onAdPluginBeforeToLoad();

    void onAdPluginLoaded();

    void onAdPluginFailedToLoad(String error);

    void onAdPluginOpened();

    void onAdPluginOpenFailed(String error);

    void onAdPluginClicked();

    void onAdPluginClosed(AdCloseType closeType, String... info);
}
