/*
 * Stand-in for Meta Audience Network's error (com.facebook.ads.AdError), which is not served.
 */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
