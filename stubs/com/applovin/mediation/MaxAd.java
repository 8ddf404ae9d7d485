/*
 * Stand-in for AppLovin MAX's ad info (com.applovin.mediation.MaxAd), which is not served.
 */
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    double getRevenue();

    String getAdUnitId();

    MaxAdFormat getFormat();

    String getPlacement();

    String getNetworkPlacement();

    String getRevenuePrecision();
}
