/*
 * Stand-in for Vungle's init listener (com.vungle.ads.InitializationListener), which is not served.
 */
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError error);
}
