/*
 * Stand-in for Google Mobile Ads' mediated rewarded ad
 * (com.google.android.gms.ads.mediation.MediationRewardedAd), which is not served.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
