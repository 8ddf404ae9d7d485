package com.common.android.ads.platform.multiple;

/**
 * A rect (medium rectangle) ad unit, the element type of AdsManager's rect request queues.
 */
public class MkRectAd {
}
