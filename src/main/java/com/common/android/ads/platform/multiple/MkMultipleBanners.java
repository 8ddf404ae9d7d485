/*
 * Rotates several banner ad units through one shared on-screen container, each unit wrapped in a
 * SingleBanner that holds the same list and parent view. The first preload builds the banners from
 * a comma-separated id list taken from remote config or manifest metadata. It then posts
 * main-thread messages that stagger each banner's first load, and once every message has been
 * handled it starts the AdsManager banner queue timer. show attaches the container to the top
 * activity's content view and starts rotation: a one-shot task on the shared scheduled pool posts
 * a message that brings the next ready banner to the top and schedules the following turn. Clicks,
 * activity pause and resume, and load callbacks from the banners all feed the same shared state,
 * which is the last-shown index and the clicked flag.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.view.MkAdContainer;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that is its own view lifecycle callback and the inner listener every SingleBanner
 * reports to.
 */
public class MkMultipleBanners extends BaseBanner implements BaseBanner.BannerViewLifecycleCallback, MkInnerBannerListener {

    static private String TAG = "BannerLog";
    /**
     * Default seconds between turns, used when there is no remote config; it is multiplied by 1000
     * wherever a delay in milliseconds is needed.
     */
    private static final int TURN_INTERVAL = 15;
    private static MkMultipleBanners instance;
    /**
     * Banners in rotation order; after initBannerIds each banner's index equals its list position.
     * The same list is handed to every banner and serves as the lock in showAdAtTop and
     * showAdRightNow.
     */
    private List<SingleBanner> mContainer = new ArrayList<SingleBanner>();
    /**
     * Main-looper handler for message 60005 (preload one banner) and 60002 (rotate); destory
     * clears it.
     */
    private Handler mHandler;
    private MkAdContainer mAdviewsParent;
    /**
     * Seconds of rotation elapsed, raised by the interval on each scheduled turn and set back to
     * zero by interruptRequests.
     */
    private long mTimeCounter = 0;
    /**
     * Seconds between turns, set from remote config, the default constant, or setRefreshInterval.
     */
    private int mTurnInterval = TURN_INTERVAL;
    private Timer mCheckTurnTimer;
    /**
     * List position of the banner now on top, or -1 when none; getNextBanner returns null for a
     * negative value, so until startCheckTurns picks a first banner, rotation shows nothing.
     */
    private int mLastBannerIndex = -1;
    /**
     * Set when rotation is requested while the container holds no child views; handleAutoShow
     * consumes it.
     */
    private boolean needAutoShow = false;
    /**
     * Makes initBannerIds run on the first preload only, so repeated preloads reuse the same
     * banners.
     */
    private boolean bInited = false;
    /**
     * True from a click on a banner until a resume or load callback shows a replacement; while
     * set, getNextBanner does not fall back to the last-shown banner.
     */
    private boolean bResumedAfterClicked = false;//for current banner is clicked.
    /**
     * Counts handled 60005 messages; only when it equals the banner count is the queue timer
     * started. It is never reset, so with an unchanged list, later preload calls push it past the
     * count and do not start the timer again.
     */
    private int mInitPreloadFinishedCounter = 0;

    /**
     * The pending one-shot turn; null means no turn is scheduled, which show and startCheckTurns
     * check before scheduling.
     */
    ScheduledFuture<?> mScheduledFuture = null;

    /**
     * Both constructors build the container and handler, then register this object for view
     * lifecycle callbacks.
     */
    protected MkMultipleBanners() {
        super();
        initBanner();
        setBannerViewLifecycleCallback(this);
    }

    protected MkMultipleBanners(Context context) {
        super(context);
        initBanner();
        setBannerViewLifecycleCallback(this);
    }

    /**
     * Lazy singleton with a synchronized second null check, so concurrent first calls create one
     * instance.
     */
    public static MkMultipleBanners getInstance() {
        if (instance == null) {
            synchronized (MkMultipleBanners.class) {
                if (instance == null) {
                    instance = new MkMultipleBanners();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the instance with the given context only when none exists; otherwise it returns the
     * existing one and ignores the context.
     */
    @Deprecated
    public static MkMultipleBanners getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleBanners(context);
        }
        return instance;
    }

    /**
     * If the application context or the tablet size is unavailable, it returns without creating a
     * container, leaving mAdviewsParent null; show and startCheckTurns then do nothing with it.
     */
    private void creatAdsViewParent() {
        int width = 320;
        int height = 50;
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            TLog.e(TAG, "Banner inited error!!!!!");
            return;
        }
        boolean isTablet = AppUtils.isTablet(context);
        if (isTablet) {
            int[] bannerSize = AppUtils.getAdjustBannerSize4Tablet(context);
            if (bannerSize == null) {
                TLog.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            }
            width = bannerSize[0];
            height = bannerSize[1];
        }

        FrameLayout.LayoutParams params;

        float layoutWidth = AppUtils.convertDpToPixel(width);
        float layoutHeight = AppUtils.convertDpToPixel(height);
        mAdviewsParent = new MkAdContainer(context);
        // The width is always MATCH_PARENT and only the computed height is applied, for example 50
        // dp converted to pixels on a phone, anchored at the bottom center.
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) layoutHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Kept as the layout that show reapplies every time it attaches the container.
        this.adViewLayoutParams = params;
        this.mAdviewsParent.setLayoutParams(params);
        this.mAdviewsParent.setBackgroundColor(Color.BLACK);
        // Stays hidden until show makes it visible.
        this.mAdviewsParent.setVisibility(View.GONE);
    }

    private int getAdsCount() {
        return mContainer.size();
    }


    /**
     * In test-ads mode the id list stays null, so no banners are built and mTurnInterval keeps its
     * current value. Otherwise the manifest metadata for the device type is read first, and it is
     * replaced by the remote config ids whenever a config exists. Each non-empty entry is parsed
     * by AdUnitEntry into a vendor, unit id, extra and prefix.
     */
    private void initBannerIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String adUnitIDs = null;
        if (AppUtils.isTestAds(context)) {
            adUnitIDs = null;
        } else {
            int totalAds = getAdsCount();
            String bannerName = AppUtils.isTablet(context) ? "Pad Banner" : "Phone Banner";
            AdsRemoteConfig config = AdsManager.getInstance().getRemoteConfig();

            // The metadata value is only a fallback: a non-null config overwrites it below, even
            // when the config's id getter returns null.
            adUnitIDs = AppUtils.getMetaData(context, bannerName);
            if (config != null) {
                if (AppUtils.isTablet(context)) {
                    adUnitIDs = config.getPadBannerIds();
                } else {
                    adUnitIDs = config.getPhoneBannerIds();
                }
            }

            // Seconds; for example 15 gives each banner a 15000 ms reload interval below and the
            // same delay between turns.
            mTurnInterval = config != null ? config.getBannerRefreshTimer() : TURN_INTERVAL;
        }

        //init ad units
        if (adUnitIDs != null) {
            // For example "a, ,b" splits into three entries; the middle one is empty after
            // trimming and is skipped.
            String[] adsturn = adUnitIDs.split(",");
            if (adsturn != null) {
                for (int i = 0; i < adsturn.length; i++) {
                    String adUnit = adsturn[i];
                    adUnit = adUnit.trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + adUnit);
                    if (TextUtils.isEmpty(adUnit)) {
                        continue;
                    }
                    AdUnitEntry adUnitEntry = AdUnitEntry.createAdUnitEntry(adUnit);

                    // Each banner starts with its split position as its index and shares the list,
                    // the parent view, and the listener current at build time.
                    SingleBanner banner = new SingleBanner.Builder(context)
                            .setManager(this)
                            .setMkInnerBannerListener(this)
                            .setAdListener(this.adsListener)
                            .setAdVendor(adUnitEntry.getVendor())
                            .setAdUnitId(adUnitEntry.getAdUnitId())
                            .setExtra(adUnitEntry.getExtra())
                            .setAdPrefix(adUnitEntry.getPrefix())
                            .setContainer(mContainer)
                            .setAdViewParent(mAdviewsParent)
                            .setReloadInterval(mTurnInterval * 1000)
                            .setIndex(i)
                            .build();
                    // A banner the list already holds as equal, by contains and equals, is not
                    // added twice.
                    if (null != mContainer && !mContainer.contains(banner)) {
                        mContainer.add(banner);
                    }
                }
                // When entries were skipped, split positions no longer match list positions, so
                // indices are renumbered to list positions, which mContainer.get(mLastBannerIndex)
                // relies on. For example, in "a, ,b" banner b is built with index 2 and renumbered
                // to 1.
                if (mContainer.size() != adsturn.length) {
                    for (int i = 0; i < mContainer.size(); i++) {
                        SingleBanner banner = mContainer.get(i);
                        if (banner != null) {
                            banner.setIndex(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Affects only turns scheduled afterwards; banners already built keep their reload interval.
     * In non-test mode, a value set before the first preload is overwritten by initBannerIds.
     */
    public void setRefreshInterval(int second) {
        mTurnInterval = second;
    }

    /**
     * Pushes the listener to banners already built; banners built later receive it through the
     * builder.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {
        super.setAdsListener(adsListener);
        if (null != mContainer && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.setAdsListener(adsListener);
            }
        }
    }

    /**
     * Creates the container only if it is missing, then the handler if it is missing.
     */
    @Override
    protected void initBanner() {
        if (mAdviewsParent == null) {
            creatAdsViewParent();
        }
        initHandler();
    }

    /**
     * True if any banner holds a loaded, unexpired ad; otherwise the base class decides.
     */
    @Override
    public boolean isLoad() {
        boolean available = false;
        if (null != mContainer && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                if (banner.isLoad() && !banner.isAdExpired()) {
                    available = true;
                    break;
                }
            }
        }
        if (!available) {
            available = super.isLoad();
        }
        return available;
    }

    /**
     * Banner i is preloaded i seconds after posting, so three banners load at 0, 1 and 2 s. Each
     * call posts a fresh set of messages.
     */
    @Override
    public void preload() {
        if (!bInited) {
            initBannerIds();
            bInited = true;
        }
        BaseApplication.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // stagger the preload of each banner by one second
                if (null != mContainer && !mContainer.isEmpty()) {
                    for (int i = 0; i < mContainer.size(); ++i) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = mContainer.get(i);
                        msg.what = 60005;
                        mHandler.sendMessageDelayed(msg, i * 1000);
                    }
                }
            }
        });
    }

    /**
     * If the container is not attached, it applies the stored layout, finds the top activity's
     * content view when none is known, attaches the container, resumes inactive banners, starts
     * rotation and reports expansion. If no content view is found, nothing is attached and no
     * callback fires. If the container is already attached, it only makes it visible, reports
     * expansion, resumes inactive banners, and starts rotation if no turn is pending.
     */
    @Override
    public synchronized void show() {
        BaseApplication.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDebug) {
                    TLog.i(TAG, "JavaLog show Banner Ads.");
                }
                if (mAdviewsParent != null && mAdviewsParent.getParent() == null) {
                    mAdviewsParent.setLayoutParams(adViewLayoutParams);
                    mAdviewsParent.setVisibility(View.VISIBLE);
                    mAdviewsParent.setRemoved(false);
                    if (adViewContainer == null) {
                        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
                        if (topActivity != null) {
                            adViewContainer = (ViewGroup) topActivity.findViewById(android.R.id.content);
                        }
                    }
                    if (adViewContainer != null) {
                        adViewContainer.addView(mAdviewsParent);
                        if (null != mContainer && !mContainer.isEmpty()) {
                            int size = mContainer.size();
                            for (int i = 0; i < size; ++i) {
                                SingleBanner banner = mContainer.get(i);
                                if (banner != null && !banner.isActive()) {
                                    banner.resume();
                                }
                            }
                        }
                        // When nothing has been shown yet, startCheckTurns puts the first loaded,
                        // active banner on top, then schedules the next turn.
                        startCheckTurns();
                        if (adsListener != null) {
                            adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                        }
                    }
                } else {
                    if (mAdviewsParent != null) {
                        mAdviewsParent.setVisibility(View.VISIBLE);
                        mAdviewsParent.setRemoved(false);
                        if (adsListener != null) {
                            adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                        }
                        // Only starts rotation when no turn is pending, because startCheckTurns
                        // would cancel and reschedule it, restarting the countdown.
                        if (mScheduledFuture == null) {
                            startCheckTurns();
                        }
                        if (null != mContainer && !mContainer.isEmpty()) {
                            int size = mContainer.size();
                            for (int i = 0; i < size; ++i) {
                                SingleBanner banner = mContainer.get(i);
                                if (banner != null && !banner.isActive()) {
                                    banner.resume();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Order matters: it stops rotation, detaches the view, destroys and drops every banner,
     * discards queued handler messages, and then clears the singleton so the next getInstance
     * builds a new one.
     */
    @Override
    public void destory() {
        cancelTurnsTimer();
        remove();
        if (null != mContainer && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.destory();
            }
            mContainer.clear();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        instance = null;
    }

    /**
     * Acts only when the container is attached. On the UI thread it cancels rotation, pauses all
     * banners, detaches and hides the container, marks it removed, then reports collapse.
     * mLastBannerIndex is kept, so a later show continues rotation from the same banner instead of
     * picking a first one.
     */
    @Override
    public void remove() {
        if (isDebug) {
            TLog.i(TAG, "JavaLog remove Banner Ads.");
        }
        synchronized (this) {
            if (mAdviewsParent != null && mAdviewsParent.getParent() != null) {
                BaseApplication.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cancelTurnsTimer();
                        if (null != mContainer && !mContainer.isEmpty()) {
                            int size = mContainer.size();
                            for (int i = 0; i < size; ++i) {
                                SingleBanner banner = mContainer.get(i);
                                if (banner != null) {
                                    banner.pause();
                                }
                            }
                        }
                        adViewContainer.removeView(mAdviewsParent);
                        mAdviewsParent.setVisibility(View.GONE);
                        mAdviewsParent.setRemoved(true);

                        if (adsListener != null) {
                            adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                        }
                    }
                });
            }
        }
    }

    /**
     * A null layout is ignored. Otherwise the passed object itself gets MATCH_PARENT width and is
     * kept as the layout used by later shows.
     */
    @Override
    public void setLayout(final FrameLayout.LayoutParams layout) {
        if (layout != null) {
            BaseApplication.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adViewLayoutParams = layout;
                    //set width is fill parent.
                    adViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    if (mAdviewsParent != null) {
                        mAdviewsParent.setLayoutParams(adViewLayoutParams);
                    }
                }
            });
        }
    }

    @Override
    public View getAdView() {
        return this.mAdviewsParent;
    }

    @Override
    public void recoveryRequests() {
        if (null != mContainer && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.recoveryRequests();
            }
        }
        // Rotation, stopped by interruptRequests, goes on while the banner is on screen.
        BaseApplication.runOnUiThread(() -> {
            if (mAdviewsParent != null && mAdviewsParent.getParent() != null) {
                startCheckTurns();
            }
        });
    }

    @Override
    public void interruptRequests() {
        if (null != mContainer && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.interruptRequests();
            }
        }
        cancelTurnsTimer();
        this.mTimeCounter = 0;
    }

    /**
     * Bound to the main looper, so both messages run on the UI thread whichever thread posts them.
     * It is created only once per instance.
     */
    private void initHandler() {
        if (this.mHandler == null)
            this.mHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // preload a single banner
                        case 60005: {
                            if (msg.obj instanceof SingleBanner) {
                                SingleBanner adsView = (SingleBanner) msg.obj;
                                //only preload
                                adsView.preload("initiate");

                                ++mInitPreloadFinishedCounter;
                                if (mContainer != null && mInitPreloadFinishedCounter == mContainer.size()) {
                                     TLog.d(TAG, "Start Banner queue timer");
                                     AdsManager.getInstance().startQueueTimer(AdsManager.AD_BANNER);
                                }
                            }
                            break;
                        }
                        // turn to the next banner
                        case 60002: {
                            showAdAtTop();
                            startCheckTurns();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
    }

    /**
     * One rotation step, proceeding only when getNextBanner yields an active banner. The previous
     * banner, if it is a different one, is taken out of the parent and reloaded; the next one is
     * put on top and its index recorded; then any expired ads are refreshed. Locking the list
     * serializes this step with showAdRightNow.
     */
    private void showAdAtTop() {
        synchronized (mContainer) {
            if (null != mContainer && !mContainer.isEmpty()) {
                SingleBanner nextBanner = getNextBanner(mLastBannerIndex);
                if (nextBanner != null && nextBanner.isActive()) {
                    AdsRemoteConfig config = AdsManager.getInstance().getRemoteConfig();
                    if (config != null) {
                        config.getBannerRefreshTimer();
                    }

                    // mLastBannerIndex is a list position because of the renumbering in
                    // initBannerIds.
                    if (mLastBannerIndex > -1) {
                        SingleBanner lastBanner = mContainer.get(mLastBannerIndex);
                        if (lastBanner != null && nextBanner.getIndex() != lastBanner.getIndex()) {
                            lastBanner.removeFromParentAndReload("ads_showed_15s");
                        }
                    }

                    nextBanner.showAtTop("MSG_BANNER_CHECK_TURN");
                    mLastBannerIndex = nextBanner.getIndex();
                    handleExpiredAds();
                }
            }
        }
    }

    /**
     * Returns null for a negative index. Otherwise it returns the first banner in list order that
     * is loaded, unexpired and active. If there is none, it returns the banner at index unless a
     * click is pending. For example, in [A,B,C] with index 1, if only C is ready it returns C; if
     * none is ready, it returns B, or null after a click.
     */
    private SingleBanner getNextBanner(int index) {
        SingleBanner nextBanner = null;

        if (index < 0) {
            return nextBanner;
        }

        if (mContainer != null && !mContainer.isEmpty()) {
            boolean findOne = false;
            for (int i = 0; i < mContainer.size(); i++) {
                SingleBanner banner = mContainer.get(i);
                if (banner != null && banner.isLoad() && !banner.isAdExpired() && banner.isActive()) {
                    nextBanner = banner;
                    findOne = true;
                    break;
                }
            }
            if (!findOne) {
                if (!bResumedAfterClicked) {
                    nextBanner = mContainer.get(index);
                }
            }
        }

        return nextBanner;
    }

    /**
     * Every active banner whose loaded ad has expired has its load state reset and is preloaded
     * again.
     */
    private void handleExpiredAds() {
        //add to queue if need
        if (mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0; i < mContainer.size(); i++) {
                SingleBanner banner = mContainer.get(i);
                if (banner != null && banner.isLoad() && banner.isAdExpired() && banner.isActive()) {
                    banner.resetLoadedStatus();
                    banner.preload("Expired");
                }
            }
        }
    }

    /**
     * cancel(false) lets a task that is already running finish, so a 60002 message can still be
     * posted after this returns.
     */
    private synchronized void cancelTurnsTimer() {
        if (this.mCheckTurnTimer != null) {
            this.mCheckTurnTimer.purge();
            this.mCheckTurnTimer.cancel();
            this.mCheckTurnTimer = null;
        }
        if (this.mScheduledFuture != null) {
            this.mScheduledFuture.cancel(false);
            this.mScheduledFuture = null;
        }
    }

    /**
     * Shows a replacement after a click. If no banner holds a loaded, unexpired ad, the last index
     * is reset to -1, so getNextBanner returns null and nothing is shown here. The closing
     * startCheckTurns then, with no turn pending, puts the first loaded, active banner on top and
     * schedules the next turn.
     */
    private void showAdRightNow() {
        cancelTurnsTimer();
        TLog.e(TAG, "Show at top:call showAdRightNow");
        synchronized (mContainer) {
            if (null != mContainer && !mContainer.isEmpty()) {
                boolean findOne = false;
                for (SingleBanner banner : mContainer) {
                    if (banner.isLoad() && !banner.isAdExpired()) {
                        findOne = true;
                        break;
                    }
                }
                if (!findOne) {
                    mLastBannerIndex = -1;
                }

                SingleBanner nextBanner = getNextBanner(mLastBannerIndex);
                if (nextBanner != null && nextBanner.isActive()) {
                    if (mLastBannerIndex > -1) {
                        SingleBanner lastBanner = mContainer.get(mLastBannerIndex);
                        if (lastBanner != null && nextBanner.getIndex() != lastBanner.getIndex()) {
                            lastBanner.removeFromParentAndReload("ads_clicked");
                        }
                    }

                    nextBanner.showAtTop("showAdRightNow");
                    mLastBannerIndex = nextBanner.getIndex();
                    handleExpiredAds();
                }
            }
        }
        startCheckTurns();
    }

    /**
     * Cancels any pending turn first, so only one is ever scheduled. After turnTime milliseconds
     * the task adds the interval in seconds to the counter and posts 60002 to the handler.
     */
    protected synchronized void resetTurnsTimer(int turnTime) {
        cancelTurnsTimer();

        mScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                MkMultipleBanners.this.mTimeCounter += MkMultipleBanners.this.mTurnInterval;
                Message msg = Message.obtain();
                msg.what = 60002;
                msg.obj = 60003;
                MkMultipleBanners.this.mHandler.sendMessage(msg);
            }
        }, turnTime, TimeUnit.MILLISECONDS);

    }

    /**
     * Does nothing without a handler or container. With no turn pending and nothing shown yet, it
     * puts the first loaded, active banner on top. If the container still has no children, it
     * schedules nothing and sets needAutoShow instead. Otherwise it schedules the next turn after
     * the interval, for example 15 s gives 15000 ms, restarting the countdown on every such call.
     */
    private void startCheckTurns() {

        if (mHandler != null && mAdviewsParent != null) {
            if (mScheduledFuture == null && mLastBannerIndex < 0) {
                if (null != mContainer && !mContainer.isEmpty()) {
                    int size = mContainer.size();
                    for (int i = 0; i < size; ++i) {
                        SingleBanner banner = mContainer.get(i);
                        if (banner != null && banner.isLoad() && banner.isActive()) {
                            banner.showAtTop("startCheckTurns");
                            mLastBannerIndex = banner.getIndex();
                            break;
                        }
                    }
                }
            }


            if (mAdviewsParent.getChildCount() == 0) {
                needAutoShow = true;
            } else {
                resetTurnsTimer(mTurnInterval * 1000);
            }
        }
    }

    /**
     * Retries a rotation start that found an empty container; the flag is cleared first, so each
     * request is retried at most once.
     */
    public synchronized void handleAutoShow() {
        if (needAutoShow) {
            needAutoShow = false;
            startCheckTurns();
        }
    }

    /**
     * Counts a banner as available when it is loaded, whatever its expiry or active state.
     */
    private boolean hasAvailableAds() {
        boolean hasAdPoolEnabled = false;
        int size = mContainer.size();
        for (int i = 0; i < size; ++i) {
            SingleBanner banner = mContainer.get(i);
            if (banner != null && banner.isLoad()) {
                hasAdPoolEnabled = true;
                break;
            }
        }
        return hasAdPoolEnabled;
    }

    @Override
    public void onBannerViewPause(Activity activity) {
        if (null != mContainer && !mContainer.isEmpty()) {
            int size = mContainer.size();
            for (int i = 0; i < size; ++i) {
                SingleBanner banner = mContainer.get(i);
                if (banner != null) {
                    banner.pause();
                }
            }
        }
    }

    @Override
    public synchronized void onBannerViewResume(Activity activity) {
        if (AdsManager.getInstance().isAdsInterrupted()) {
            bResumedAfterClicked = false;
            return;
        }
        if (null != mContainer && !mContainer.isEmpty()) {
            int size = mContainer.size();
            for (int i = 0; i < size; ++i) {
                SingleBanner banner = mContainer.get(i);
                if (banner != null) {
                    banner.resume();
                }
            }
            boolean hasAvailableAds = hasAvailableAds();
            if (hasAvailableAds && bResumedAfterClicked) {
                TLog.d(TAG, "Show at top: Show next ads after current ad clicked!");
                showAdRightNow();
                bResumedAfterClicked = false;
            }
        }
    }

    @Override
    public void onBannerAdLoaded(SingleBanner banner) {
        if (!bResumedAfterClicked)
            return;

        if (banner.isActive() && banner.getAdVendor() != AdVendor.DFP_CUSTOM_PROMO) {
            TLog.d(TAG, "Show at top:Show next ads after current ad clicked! ====>in loaded callback");
            bResumedAfterClicked = false;
            showAdRightNow();
        }
    }

    @Override
    public void onBannerAdFailedToLoad(SingleBanner banner, String errCode) {
    }

    @Override
    public void onBannerAdOpened(SingleBanner banner) {

    }

    @Override
    public void onBannerAdClosed(SingleBanner banner) {

    }

    @Override
    public void onBannerAdLeftApplication(SingleBanner banner) {

    }

    @Override
    public void onBannerAdClicked(SingleBanner banner) {
        if (banner != null) {
            banner.resetLoadedStatus();
            banner.removeFromParent();
            bResumedAfterClicked = true;
        }
    }

    @Override
    public void onBannerViewDestory(Activity activity) {

    }

}
