/*
 * Stand-in for Fyber's unit controller (com.fyber.inneractive.sdk.external.InneractiveUnitController),
 * which is not served.
 */
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {
    class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
