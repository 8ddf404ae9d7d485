/*
 * Stand-in for Amazon APS's mediation info (com.amazon.device.ads.DTBAdNetworkInfo), which is not
 * served.
 */
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    public DTBAdNetwork getAdNetwork() {
        return adNetwork;
    }
}
