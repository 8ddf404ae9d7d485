/*
 * Stand-in for Vungle's error (com.vungle.ads.VungleError), which is not served.
 */
package com.vungle.ads;

public class VungleError extends Exception {
    public VungleError(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
