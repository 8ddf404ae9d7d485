package com.common.android.base.callback;

/**
 * Told when an ad network's SDK has initialised. The old adapters implement the first four; the
 * initialisers call onSDKInitSuccess and onSDKInitializing.
 */
public interface SDKInitializeListener {
    void onSDKIntiSuccess();

    void onSDKInitError(String reason);

    String getSDKInitAdIDMaker();

    String getSDKInitAdVendorMaker();

    default void onSDKInitSuccess() {
        onSDKIntiSuccess();
    }

    default void onSDKInitializing() {
    }
}
