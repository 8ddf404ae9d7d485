/*
 * Stand-in for AppLovin MAX's revenue listener (com.applovin.mediation.MaxAdRevenueListener),
 * which is not served.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
