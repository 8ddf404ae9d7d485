package com.common.android.ads.platform.multiple.videonative;

/**
 * What the custom-format cross-promotion screens report, by the id they were opened with.
 */
public interface DfpCustomTemplateAdsListener {
    void onCustomCrossAdsImpression(String id);

    void onCustomCrossAdsClick(String id);

    void onCustomCrossAdsClose(String id);
}
