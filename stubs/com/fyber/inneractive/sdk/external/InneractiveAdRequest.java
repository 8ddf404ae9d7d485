/*
 * Stand-in for Fyber's ad request (com.fyber.inneractive.sdk.external.InneractiveAdRequest), which
 * is not served.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    private final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() {
        return spotId;
    }
}
