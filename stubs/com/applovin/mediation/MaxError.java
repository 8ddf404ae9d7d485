/*
 * Stand-in for AppLovin MAX's error (com.applovin.mediation.MaxError), which is not served.
 */
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
