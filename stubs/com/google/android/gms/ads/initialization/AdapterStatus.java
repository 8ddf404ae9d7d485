/*
 * Stand-in for Google Mobile Ads' AdapterStatus (com.google.android.gms.ads.initialization), which
 * is not served: whether an adapter is ready.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    State getInitializationState();

    enum State {
        NOT_READY,
        READY
    }
}
