/*
 * Stand-in for Google Mobile Ads' mediated rewarded request
 * (com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration), which is not served:
 * the server parameters the AdMob mediation group gives the custom event.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationRewardedAdConfiguration {
    private final Bundle serverParameters;

    public MediationRewardedAdConfiguration(Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
