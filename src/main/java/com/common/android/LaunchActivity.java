package com.common.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.common.android.ads.AdsManager;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;

/**
 * The game's launcher screen base. It builds MkSDK once per process from its overridable hooks,
 * starts the network check when it gains focus, hands activity results to MkSDK and hosts the
 * banner. It is the LifecycleOwner the purchase flows observe their results with.
 */
public class LaunchActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        AdsManager.registerContextForBanner(this);
        if (!MkSDK.checkSDKInited()) {
            new MkSDK.Builder(this)
                    .setApplication(getApplication())
                    .appPlatform(AppPlateform.UNITY3D)
                    .appStoreCode(getPlatformCode())
                    .debugMode(getDebugMode())
                    .needAnalytics(enableEvent())
                    .needDataSync(true)
                    .needShowNetwrokCheckingProgress(true)
                    .build();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        AdsManager.unRegisterContextForBanner(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NetworkUtil.getInstance().handleWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MkSDK.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * True for a second copy started from the launcher on top of a running game (for example by
     * the installer's "Open" and then the launcher icon); the caller finishes it.
     */
    protected boolean isActivityUnExpecetdLaunched() {
        Intent intent = getIntent();
        return !isTaskRoot() && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    protected void endSession() {
        InternalInterfaceManager.getInstance().endSession();
        AnalyticsCenter.getInstace().endSession();
    }

    public int getPlatformCode() {
        return MkSDK.getPlatformCode(this);
    }

    public boolean getDebugMode() {
        return MkSDK.getDebugMode(this);
    }

    public boolean enableEvent() {
        return true;
    }
}
