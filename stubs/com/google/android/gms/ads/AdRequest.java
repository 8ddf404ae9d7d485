/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which is not served: a
 * request with nothing in it, as the code builds it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
