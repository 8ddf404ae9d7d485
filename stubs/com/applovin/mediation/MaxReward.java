/*
 * Stand-in for AppLovin MAX's reward (com.applovin.mediation.MaxReward), which is not served.
 */
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
