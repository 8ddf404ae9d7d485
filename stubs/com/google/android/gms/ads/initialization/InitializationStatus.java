/*
 * Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization),
 * which is not served: the state of each adapter, by class name.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
