/*
 * Stand-in for Google Mobile Ads' AdManagerAdRequest (com.google.android.gms.ads.admanager), which
 * is not served: a request whose builder takes custom targeting key-values and keeps none (the
 * stand-in's loads do not read them).
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest() {
    }

    public static class Builder {
        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
