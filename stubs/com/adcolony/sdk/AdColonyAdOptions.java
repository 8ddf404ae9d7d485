/*
 * Stand-in for AdColony's ad options (com.adcolony.sdk.AdColonyAdOptions), which are not served.
 */
package com.adcolony.sdk;

public class AdColonyAdOptions {
    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        return this;
    }
}
