/*
 * Stand-in for Fyber's init listener
 * (com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener), which is not served.
 */
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    enum FyberInitStatus { SUCCESSFULLY, INVALID_APP_ID }

    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
