/*
 * Stand-in for AppLovin MAX's ad formats (com.applovin.mediation.MaxAdFormat), which are not served.
 */
package com.applovin.mediation;

/**
 * Four formats only; AppLovin MAX also has MREC.
 */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
