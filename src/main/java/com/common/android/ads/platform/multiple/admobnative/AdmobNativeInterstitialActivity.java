/*
 * Looks up the ad by unit id in the AdmobNativeBridge singleton, binds its headline, body and call
 * to action into the NativeAdView, and reports the impression and close through the bean's
 * listener. Every exit runs through finish(), so the close report lives in one place.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.common.android.R;
import com.common.android.utils.TLog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shows the native ad registered in AdmobNativeBridge under the intent's "UNIT_ID" full screen,
 * reports its impression when it is shown and its close when the screen finishes (Close or Back).
 * Without a bean for the id the screen finishes at once and reports nothing.
 */
public class AdmobNativeInterstitialActivity extends Activity {
    private static final String TAG = "AdmobNativeInterstitial";

    private String mUnitId;
    private AdmobNativeBean mBean;
    /**
     * Set once the close has been reported; finish can run more than once (Close button, Back,
     * system).
     */
    private boolean bClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitId = getIntent().getStringExtra("UNIT_ID");
        mBean = AdmobNativeBridge.getInstance().getNativeBean(mUnitId);
        if (mBean == null || mBean.getNativeAd() == null) {
            TLog.e(TAG, "no native ad for ", mUnitId);
            // Cleared so the finish below reports no close for a missing ad.
            mBean = null;
            finish();
            return;
        }

        setContentView(R.layout.admob_native_interstitial);
        NativeAd nativeAd = mBean.getNativeAd();
        NativeAdView adView = findViewById(R.id.native_ad_view);
        TextView headline = findViewById(R.id.native_headline);
        TextView body = findViewById(R.id.native_body);
        Button callToAction = findViewById(R.id.native_call_to_action);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        // Without a call to action the button keeps its layout text.
        if (!TextUtils.isEmpty(nativeAd.getCallToAction())) {
            callToAction.setText(nativeAd.getCallToAction());
        }
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);
        findViewById(R.id.house_ad_close).setOnClickListener(v -> finish());

        // A saved state means the screen is being recreated, so the impression was already
        // reported.
        if (savedInstanceState == null && mBean.getListener() != null) {
            mBean.getListener().onAdmobNativeAdsImpression(mUnitId);
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so Back also reports the close.
        finish();
    }

    @Override
    public void finish() {
        if (!bClosed && mBean != null && mBean.getListener() != null) {
            // Set before the callback, so a finish called again from the listener does not report
            // twice.
            bClosed = true;
            mBean.getListener().onAdmobNatvieAdsClose(mUnitId);
        }
        super.finish();
    }
}
