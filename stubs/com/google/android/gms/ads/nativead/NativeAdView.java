/*
 * Stand-in for Google Mobile Ads' NativeAdView (com.google.android.gms.ads.nativead), which is not
 * served: the frame around a native ad's views; setNativeAd records the impression, and a tap on a
 * registered asset view is the ad's click.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        assetViews.add(view);
    }

    public void setBodyView(View view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setNativeAd(NativeAd nativeAd) {
        for (View view : assetViews) {
            view.setOnClickListener(v -> nativeAd.performClick(null));
        }
        nativeAd.recordImpression(null);
    }
}
