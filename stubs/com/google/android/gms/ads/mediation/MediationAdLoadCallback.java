/*
 * Stand-in for Google Mobile Ads' mediation load callback
 * (com.google.android.gms.ads.mediation.MediationAdLoadCallback), which is not served.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
