/*
 * Stand-in for AppLovin MAX's banner listener (com.applovin.mediation.MaxAdViewAdListener), which
 * is not served.
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
