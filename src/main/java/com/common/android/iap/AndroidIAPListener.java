package com.common.android.iap;

import java.util.List;

/**
 * Purchase, restore and subscription results for a plain Android app (set through
 * MkSDK.setAndroidNativeIapListener).
 */
public interface AndroidIAPListener {
    void OnPurchaseSuccess(String sku);

    void OnPurchaseFailed(String sku, int responseIndex);

    void OnRestoreQuerrySuccess(List<String> skus);

    void OnNoRestore(String message);

    void OnRestoreFailed(String message);

    void onSubscriptionValid(String skuPrefix);

    void onSubscriptionInvalid(String skuPrefix);
}
