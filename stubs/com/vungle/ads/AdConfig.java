/*
 * Stand-in for Vungle's ad options (com.vungle.ads.AdConfig), which are not served.
 */
package com.vungle.ads;

public class AdConfig {
}
