/*
 * Callbacks an ad adapter uses to report one ad's load, open, click and close events, with the
 * close carrying an AdCloseType.
 */
package com.common.android.base.callback;

import com.common.android.base.adunit.AdCloseType;

public interface MkAdAdapterCallback {

    void onAdapterAdBeforeToLoad();

    void onAdapterAdLoaded();

    void onAdapterAdFailedToLoad(String error);

    void onAdapterAdOpened();

    void onAdapterAdClicked();

    void onAdapterAdClosed(AdCloseType closeType);
}
