package com.common.android.iap;

import java.util.List;

/**
 * Purchase results as the Unity game receives them; SSCIAPHelper implements it and turns each
 * call into a message to the game object.
 */
public interface UnityIAPListener {
    void OnQuerySuccess(List<String> skus);

    void OnPurchaseSuccess(String sku);

    void OnPurchaseFailed(String sku, int responseIndex);

    void OnRestoreQuerrySuccess(List<String> skus);

    void OnRestoreSuccess(String sku);

    void OnRestoreFailed(String message);

    void OnPurchaseBegin();

    void OnPurchaseEnd();

    void OnNoRestore(String message);
}
