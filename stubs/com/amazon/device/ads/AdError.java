/*
 * Stand-in for Amazon APS's error (com.amazon.device.ads.AdError), which is not served.
 */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
