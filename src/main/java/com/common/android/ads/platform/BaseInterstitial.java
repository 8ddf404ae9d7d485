/*
 * Abstract base for an ad unit. Subclasses implement initialization, preloading, showing,
 * destruction and the pausing and resuming of automatic requests. This class holds the ad ID, the
 * load and debug flags, the listener references and the periodic reload scheduling.
 * resetReloadTimer schedules a task on the shared pool from BaseInternalManager that posts a
 * message code to mReloadHandler at a fixed rate, and cancelReloadTimer stops it. Analytics events
 * pass through adsActionAnalystics to the optional AdsAnalyticsListener.
 */
package com.common.android.ads.platform;

import android.content.Context;
import android.os.Handler;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.CrosspromoAdsListener;
import com.common.android.ads.listener.InterstitialAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RewardedAdsListener;
import com.common.android.base.BaseInternalManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class BaseInterstitial {

    protected Context context;
    /**
     * 广告对应的ID 可能是广告代码，可能是应用ID视广告类型及平台不同而定
     */
    protected String adId = null;
    /**
     * 广告是否自动显示
     */
    protected boolean isAutoShow = false;
    /**
     * 广告是否已加载
     */
    protected boolean isLoaded = false;
    /**
     * 是否测试模式
     */
    protected boolean isDebug = false;
    /**
     * 加载锁
     */
    protected boolean bLoading = false;
    protected boolean bWaittingLoaded = false;
    /**
     * Receives the reload ticks; while it is null, the scheduled task still runs on each tick but
     * sends nothing.
     */
    protected Handler mReloadHandler = null;
    /**
     * 刷新间隔
     */
    protected int mRefreshInterval = 60 * 1000;
    /**
     * 10 * 1000 = 10000, which is 10 seconds when passed to resetReloadTimer, since that method
     * schedules in milliseconds.
     */
    protected int mReloadInterval= 10 * 1000;
    /**
     * cancelReloadTimer purges and cancels this Timer whenever a subclass has assigned one.
     */
    protected Timer mTimer = null;
    /**
     * Handle to the task scheduled by resetReloadTimer; it is private, so only this class starts
     * and cancels that task.
     */
    private ScheduledFuture<?> mReloadFuture = null;
    protected int mLoadingCount = 0;
    /**
     * Static, so every instance of every subclass shares this single flag rather than each ad unit
     * having its own.
     */
    public static boolean isAdsShowing = false;



    /**
     * 通用广告事件监听器
     */
    protected AdsAnalyticsListener adsAnalyticsListener;
    /**
     * 插屏广告事件监听器
     */
    protected InterstitialAdsListener interstitialAdsListener;
    /**
     * 交叉推广广告事件监听器
     */
    protected CrosspromoAdsListener crosspromoAdsListener;
    /**
     * 激励广告事件监听器
     */
    protected RewardedAdsListener rewardedAdsListener;
    /**
     * 原生广告事件监听器
     */
    protected NativeAdsListener nativeAdsListener;
    /**
     * 广告事件监听器，实现所有的监听器函数
     */
    protected AdsListener adsListener;

    //用户交叉推广的配置信息
    public static final String PHONE_FULL_SCREEN_KEY="Phone Interstitial";
    public static final String TABLET_FULL_SCREEN_KEY="Pad Interstitial";
    public static final String PHONE_REWARD_KEY="Phone Rewarded";
    public static final String TABLET_REWARD_KEY="Pad Rewarded";

    public static final String PHONE_HOUSE_FULL_SCREEN_KEY="Phone House Interstitial";
    public static final String TABLET_HOUSE_FULL_SCREEN_KEY="Pad House Interstitial";

    public static final String REWARD_ZONEID_PHONE="Phone_Rewarded_Zoneid";
    public static final String REWARD_ZONEID_TABLET="Tablet_Rewarded_Zoneid";

    public static final String REWARD_APP_ID="Rewarded AppID";
    public static final String REWARD_SIGNATURE="Rewarded Signature";

    public static final String APP_ID_KEY="Crosspromotion AppID";
    public static final String APP_SIGNATURE="Crosspromotion Signature";


    /**
     * Leaves context null; only the deprecated constructor below assigns it.
     */
    protected BaseInterstitial() {
        isAutoShow = false;
        isLoaded = false;
        isDebug = false;
    }

    @Deprecated
    protected BaseInterstitial(Context context) {
        // Stores the application context rather than the one passed in, so the ad object does not
        // keep a reference to an Activity. A null argument throws NullPointerException here.
        this.context = context.getApplicationContext();

        isAutoShow = false;
        isLoaded = false;
        isDebug = false;
    }

    /**
     * 初始化函数，在此函数中初始化广告相关数据，包用用初始化第三方对象
     */
    public abstract void initInterstitial();

    /**
     * 商品编号或者广告编号
     */
    public String getAdId() {
        return adId;
    }

    /**
     * 商品编号或者广告编号
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * The ad unit id of the unit that opened last.
     */
    public String getCurrentAdId() {
        // Goes through getAdId, so a subclass that overrides getAdId also changes what this
        // returns.
        return getAdId();
    }

    /**
     * 是否自动加载。广告加载完成后是否立即自动触发广告显示
     *
     * @return true 如果加载完成后立时显示广告
     */
    public abstract boolean isAutoShow();

    /**
     * 是否自动加载。广告加载完成后是否立即自动触发广告显示
     */
    public abstract void setAutoShow(boolean autoShow);

    /**
     * 插屏广告是否已广告数据，是否可以显示广告
     *
     * @return true 广告数据已加载
     */
    public boolean isLoad() {
        return isLoaded;
    }

    /**
     * 设置广告是否已加载
     *
     * @param isLoad true 广告数据已载
     */
    public void setLoad(boolean isLoad) {
        this.isLoaded = isLoad;
    }

    /**
     * 判断是否为调试模式
     *
     * @return true 为调试模式
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * 设置是否为调试模式
     *
     * @param isDebug true 为调试模式
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * 获取广告数据统计监听器
     */
    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    /**
     * 设置广告数据统计监听器
     *
     * @param adsAnalyticsListener 广告数据统计监听器
     */
    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    /**
     * 获取插屏广告事件监听器
     */
    public InterstitialAdsListener getInterstitialAdsListener() {
        return interstitialAdsListener;
    }

    /**
     * 设置插屏广告事件监听器
     */
    public void setInterstitialAdsListener(InterstitialAdsListener interstitialAdsListener) {
        this.interstitialAdsListener = interstitialAdsListener;
    }

    /**
     * 获取交叉推广广告事件监听器
     */
    public CrosspromoAdsListener getCrosspromoAdsListener() {
        return crosspromoAdsListener;
    }

    /**
     * 设置交叉推广广告事件监听器
     */
    public void setCrosspromoAdsListener(CrosspromoAdsListener crosspromoAdsListener) {
        this.crosspromoAdsListener = crosspromoAdsListener;
    }

    /**
     * 获取激励广告事件监听器
     */
    public RewardedAdsListener getRewardedAdsListener() {
        return rewardedAdsListener;
    }

    /**
     * 设置激励广告事件监听器
     */
    public void setRewardedAdsListener(RewardedAdsListener rewardedAdsListener) {
        this.rewardedAdsListener = rewardedAdsListener;
    }

    /**
     * 获取原生广告事件监听器
     */
    public NativeAdsListener getNativeAdsListener() {
        return nativeAdsListener;
    }

    /**
     * 设置原生广告事件监听器
     */
    public void setNativeAdsListener(NativeAdsListener nativeAdsListener) {
        this.nativeAdsListener = nativeAdsListener;
    }

    /**
     * 获取广告事件监听器
     */
    public AdsListener getAdsListener() {
        return adsListener;
    }

    /**
     * 设置广告事件监听器
     */
    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * 上报广告事件数据
     *
     * @param category 种类
     * @param action   状态
     * @param label    广告ID
     */
    protected void adsActionAnalystics(String category, String action, String label) {
        // With no listener set, the event is dropped silently. Otherwise a new map with the keys
        // Category, Action and Label is built for each event.
        if (adsAnalyticsListener != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Category", category);
            params.put("Action", action);
            params.put("Label", label);
            adsAnalyticsListener.onAdsAnalytics(params);
        }
    }


    /**
     * 预加载广告。
     */
    public abstract void preload();

    /**
     * 广告是否可以，是否可以显示
     *
     * @return true 已加载，广告是否可以显示
     */
    public abstract boolean isPreloaded();

    /**
     * 显示广告
     *
     * @return true 显示广告成功
     */
    public abstract boolean show();


    /**
     * 释放并清楚对象资源，销毁对象
     */
    public abstract void onDestroy();

    /**
     * 重启自动刷新
     */
    public abstract void recoveryRequests();

    /**
     * 中断自动刷新
     */
    public abstract void interruptRequests();

    /**
     * 关闭定时器 关闭手动刷新计时器或自动刷新计时器
     */
    public void cancelReloadTimer() {
        // Can be called repeatedly: after the first call mTimer and mReloadFuture are null and the
        // blocks are skipped.
        if (mTimer != null) {
            // A cancelled Timer can't be scheduled again, which is why the field is reset to null
            // once its tasks are purged and its thread is stopped.
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        if (mReloadFuture != null) {
            // Passing false lets a tick that is already running finish its sendEmptyMessage
            // instead of being interrupted; no later ticks run.
            mReloadFuture.cancel(false);
            mReloadFuture = null;
        }

    }

    /**
     * 启动定时器 打开手动刷新定时器或自动刷新计时器
     */
    protected synchronized void resetReloadTimer(int interval, final int msg) {
        // Cancels any previous schedule before a new one starts.
        cancelReloadTimer();
        // The runnable reads mReloadHandler on each tick, so replacing or clearing the handler
        // takes effect without rescheduling.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(msg);
                }
            }
        };

        // An initial delay of 0 sends the first message at once and then one every interval
        // milliseconds; with 10000 that is at 0 s, 10 s, 20 s and so on. A zero or negative
        // interval makes scheduleAtFixedRate throw IllegalArgumentException, after the previous
        // schedule has already been cancelled.
        mReloadFuture = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(runnable, 0, interval, TimeUnit.MILLISECONDS);
    }


}
