/*
 * Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization),
 * which is not served: handed to the start-up listener, which reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
