/*
 * Stand-in for AdColony's app options (com.adcolony.sdk.AdColonyAppOptions), which are not served.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
