/*
 * Stand-in for Amazon APS's slot sizes (com.amazon.device.ads.DTBAdSize), which are not served.
 */
package com.amazon.device.ads;

/**
 * Keeps only the slot id; unlike APS, width and height are dropped.
 */
public class DTBAdSize {
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.slotUUID = slotUUID;
    }

    public String getSlotUUID() {
        return slotUUID;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(-1, -1, slotUUID);
        }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID);
        }
    }
}
