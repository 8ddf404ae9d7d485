/*
 * Stand-in for Google Mobile Ads' RequestConfiguration (com.google.android.gms.ads), which is not
 * served: the child-directed tag and maximum content rating applied to every request.
 */
package com.google.android.gms.ads;

/**
 * Keeps the child-directed tag and content rating only for MobileAds' log line; unlike the SDK
 * class, it offers no getters to read them back.
 */
public class RequestConfiguration {
    private final int tagForChildDirectedTreatment;
    private final String maxAdContentRating;

    private RequestConfiguration(int tagForChildDirectedTreatment, String maxAdContentRating) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        this.maxAdContentRating = maxAdContentRating;
    }

    @Override
    public String toString() {
        return "RequestConfiguration{tagForChildDirectedTreatment=" + tagForChildDirectedTreatment
                + ", maxAdContentRating='" + maxAdContentRating + "'}";
    }

    public static class Builder {
        private int tagForChildDirectedTreatment = -1;
        private String maxAdContentRating = "";

        public Builder setTagForChildDirectedTreatment(int tagForChildDirectedTreatment) {
            this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tagForChildDirectedTreatment, maxAdContentRating);
        }
    }
}
