/*
 * Stand-in for AdColony's zone (com.adcolony.sdk.AdColonyZone), which is not served.
 */
package com.adcolony.sdk;

public class AdColonyZone {
    AdColonyZone(String zoneId) {
    }
}
