/*
 * Stand-in for ironSource's error (com.ironsource.mediationsdk.logger.IronSourceError), which is
 * not served.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
