package com.common.android.ads.platform.multiple.videonative;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.android.R;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;

import java.io.File;

/**
 * Shows the downloaded image of the bean that DfpCustomCrossAdBridge holds under the intent's
 * "UNIT_ID" full screen. It reports the impression when the image is shown, a click (a tap opens the
 * store link) and the close when the screen finishes (Close or Back). Without a bean it finishes at
 * once and reports nothing; without a file to show it finishes and reports only the close.
 */
public class DfpCustomCrossImageInterstitialActivity extends Activity {
    private static final String TAG = "DfpCustomCrossInterstitial";

    protected String mUnitId;
    protected DfpCustomCrossBean mBean;
    private ImageView mImageView;
    private boolean bClosed = false;

    protected int getLayoutId() {
        return R.layout.dfp_custom_cross_image_interstitial;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitId = getIntent().getStringExtra("UNIT_ID");
        mBean = DfpCustomCrossAdBridge.getInstance().getNativeBean(mUnitId);
        if (mBean == null) {
            TLog.e(TAG, "no cross ad for ", mUnitId);
            finish();
            return;
        }

        setContentView(getLayoutId());
        mImageView = findViewById(R.id.cross_image);
        findViewById(R.id.house_ad_close).setOnClickListener(v -> finish());
        if (!showCreative()) {
            TLog.e(TAG, "no cached file to show for ", mBean);
            finish();
            return;
        }
        if (savedInstanceState == null && mBean.getListener() != null) {
            mBean.getListener().onCustomCrossAdsImpression(mUnitId);
        }
    }

    /**
     * @return false when there is nothing on disk to show
     */
    protected boolean showCreative() {
        return showImage();
    }

    protected boolean showImage() {
        File file = mBean.getImageFile(this);
        if (file == null || !file.exists()) {
            return false;
        }
        mImageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setOnClickListener(v -> onCreativeClicked(mBean.getImageClickUrl()));
        return true;
    }

    protected void onCreativeClicked(String url) {
        AppUtils.openAppStore(this, url);
        if (mBean.getListener() != null) {
            mBean.getListener().onCustomCrossAdsClick(mUnitId);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        if (!bClosed && mBean != null && mBean.getListener() != null) {
            bClosed = true;
            mBean.getListener().onCustomCrossAdsClose(mUnitId);
        }
        super.finish();
    }
}
