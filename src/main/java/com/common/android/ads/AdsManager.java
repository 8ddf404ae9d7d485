/*
 * Coordinates the app's ad types (banner, rect, interstitial, house interstitial, rewarded) behind
 * one singleton: setup() switches on the requested types, binds this manager as their listener and
 * groups the configured ad unit ids by vendor. Ad unit objects waiting to load are parked in a
 * pair of queues per type by cacheToQueue(), and the scheduled-pool tasks started by
 * startQueueTimer() take the head of each queue once per interval and request it, removing it on
 * success. Remote config, when set, overrides manifest meta-data for ad ids, app ids, queue
 * membership and intervals, so setRemoteConfig() has to come before setup() and the timers to take
 * effect. It also applies Google Mobile Ads request settings and initialization, fetches the
 * advertising id, forwards ad events to a Unity message listener, and can pause and resume all
 * queue requests.
 */
package com.common.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import b.RewardCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.multiple.AdUnitEntry;
import com.common.android.ads.platform.multiple.AdVendor;
import com.common.android.ads.platform.multiple.MkRectAd;
import com.common.android.ads.platform.multiple.SingleBanner;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.AdDFF;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.base.monitor.MkMediationSDKsMonitor;
import com.common.android.beans.AdmobCLDResponse;
import com.common.android.beans.AdmobInitializationSettings;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzApsUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import c.AdsCache;

/**
 * Implements the ads listener so each ad type reports its events here, and the activity lifecycle
 * callbacks so resuming the main activity can trigger the return-from-ad check.
 */
public class AdsManager implements ExtendedAdsListener, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AdsManager";
    /**
     * Bit flags that setup() tests with a mask, so 1|4|16 = 21 enables banner, interstitial and
     * rewarded. The same values also tell the interstitial queue handlers which pair of lists to
     * serve.
     */
    public static final int AD_BANNER = 1;
    public static final int AD_RECT = 2;
    public static final int AD_INTERSTITIAL = 4;
    public static final int AD_HOUSE_INTERSITIAL = 8;
    public static final int AD_REWARDED = 16;
    public static final int AD_NATIVEBANNER = 1 << 5;

    /**
     * The one shared instance; both getInstance variants create it lazily and destroy() clears it,
     * so the next call builds a fresh, uninitialized manager.
     */
    private static AdsManager instance;
    /**
     * Set only by setup(); until then showAd, showAdWithInfo, preloadAll, removeAd, interruptAds,
     * recoveryAds and initGoogleAdsSDKs return without acting.
     */
    private boolean bInited = false;
    /**
     * Queue 1 of waiting ad units per type. cacheToQueue adds without duplicates, the timer tasks
     * read the head, and a successful request removes it. They are copy-on-write lists, so each
     * read sees a snapshot while other threads add or remove.
     */
    private List<SingleBanner> cacheBannersQueue = new CopyOnWriteArrayList<>();
    private List<SingleInterstitial> cacheInterstitialsQueue = new CopyOnWriteArrayList<>();
    private List<SingleInterstitial> cacheHouseInterstitialsQueue = new CopyOnWriteArrayList<>();
    private List<SingleInterstitial> cacheRewardsQueue = new CopyOnWriteArrayList<>();
    /**
     * Rect queues are read by the banner handlers when their selector is 2; cacheToQueue only adds
     * SingleBanner and SingleInterstitial instances, never MkRectAd ones.
     */
    private List<MkRectAd> cacheRectsQueue = new CopyOnWriteArrayList<>();

    /**
     * Queue 2 lists hold the ad units that canCacheInQueue1 does not place in queue 1, and are
     * drained by their own tasks at the Q2 intervals.
     */
    private List<SingleBanner> cacheBannersQueue2 = new CopyOnWriteArrayList<>();
    private List<SingleInterstitial> cacheInterstitialsQueue2 = new CopyOnWriteArrayList<>();
    private List<SingleInterstitial> cacheHouseInterstitialsQueue2 = new CopyOnWriteArrayList<>();
    private List<SingleInterstitial> cacheRewardsQueue2 = new CopyOnWriteArrayList<>();
    private List<MkRectAd> cacheRectsQueue2 = new CopyOnWriteArrayList<>();

    private Timer mTimer;
    /**
     * Main-looper handler built by initHandler and dropped by releaseTimerAndHandler; it maps the
     * MSG_* codes to the same queue handlers that the scheduled tasks call.
     */
    private Handler mHandler;
    /**
     * These Timer fields are purged, cancelled and cleared by releaseTimerAndHandler; queue
     * scheduling itself goes through the ScheduledFuture fields below.
     */
    private Timer mBannerQueue1Timer;
    private Timer mBannerQueue2Timer;
    private Timer mInterstitialQueue1Timer;
    private Timer mInterstitialQueue2Timer;
    private Timer mHouseInterstitialQueue1Timer;
    private Timer mHouseInterstitialQueue2Timer;

    /**
     * True between interruptAds() and recoveryAds(); while it is set, showAd and showAdWithInfo
     * return false.
     */
    private boolean mAdsInterrupted = false;
    /**
     * Remote config set through setRemoteConfig; while it is null, id lookups fall back to
     * manifest meta-data, queues use the local half-split rule and intervals keep their defaults.
     */
    private AdRemoteConfig mAdsRemoteConfig = null;
    /**
     * Created on demand by prepareAmzApsSDK through reflection; stays null when no app key,
     * context or initializer class name is found.
     */
    private MkBaseMediationSDKInitUtil mAmzApsSDKUtil;

    /**
     * Target name passed to every unityMessageListener.sendMessage call in the event callbacks.
     */
    private String gameObjName;
    private UnityMessageListener unityMessageListener;
    /**
     * Assigned only by the deprecated context constructor; the other paths take their context from
     * CustomActivityManager instead.
     */
    private Context context;

    /**
     * Per-queue request intervals in seconds, default 10, replaced from remote config by
     * initAllIntervalValues each time a queue pair is scheduled.
     */
    private int mBannerQ1Interval = 10;
    private int mBannerQ2Interval = 10;
    private int mInterstitialQ1Interval = 10;
    private int mInterstitialQ2Interval = 10;
    /**
     * Minimum gap in seconds that canDoAdsReq requires since a recorded request time.
     */
    private int mQ1Q2Interval = 3; // in seconds

    /**
     * Last request times in milliseconds; -1 means none recorded, which canDoAdsReq treats as free
     * to request.
     */
    private long mBannerLastReqTime = -1;
    private long mInterstitialLastReqTime = -1;
    private long mRectLastReqTime = -1;
    private long mRewardLastReqTime = -1;

    /**
     * One-shot gate for notifyToPreloadAds, exposed through isGameNotifiedPreloadAd.
     */
    private boolean mGameNotifiedPreloadAd = false;

    /**
     * Deprecated factory: creates the instance without locking and, through the context
     * constructor, does not register the lifecycle callbacks that the no-argument constructor
     * registers. An Activity is reduced to its application context so the long-lived singleton
     * does not keep the activity alive.
     */
    @Deprecated
    /**
     * 改为用单例的方式，不需要传参数context
     */
    public static AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager(context);
        }

        return instance;
    }

    @Deprecated
    private AdsManager(Context context) {
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
            return;
        }
        this.context = context;
    }

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner one stops two threads that both saw null from building two managers.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registration here is what lets onActivityResumed run; if CustomActivityManager does not know
     * the application yet, this instance is not registered.
     */
    private AdsManager() {
        // That's all we need to do here, to use the lifecycle callbacks!
        if (CustomActivityManager.getInstance().getApplication() != null) {
            CustomActivityManager.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    // 存储remoteconfig以及本地id在多列表里面
    public List<String> adsIdTmpList;
    /**
     * Splits the joined ids into a fixed-size list for isAdIdRepeat; "a,b" gives ["a", "b"].
     * Entries are not trimmed, and null comes back when there are no ids or no context.
     */
    private List<String> cacheAdsIDtoTmpList() {
        // 获取所有广告位的实例-重复广告统计
        String strIds = getAllRegiterdAdsID();
        if (!TextUtils.isEmpty(strIds)) {
            String[] ids = strIds.split(",");
            return Arrays.asList(ids);
        }
        return null;
    }

    // joins the ids of all ad types: remote config first, manifest meta-data otherwise
    private String getAllRegiterdAdsID() {
        // Without an application context neither source can be read, so null is returned and
        // callers treat it like an empty string.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        AdRemoteConfig remoteConfig = getRemoteConfig();
        // With remote config, the four types' id strings are joined with commas as given, whatever
        // each of them contains.
        if (remoteConfig != null) {
            ids.append(remoteConfig.getAdIds(context, AdType.AdTypeBannerAds));
            ids.append(",");
            ids.append(remoteConfig.getAdIds(context, AdType.AdTypeInterstitialAds));
            ids.append(",");
            ids.append(remoteConfig.getAdIds(context, AdType.AdTypeHouseInterstitialAds));
            ids.append(",");
            ids.append(remoteConfig.getAdIds(context, AdType.AdTypeRewardedAds));
        } else {
            // Manifest keys are chosen by device class; tablets read the Pad keys instead of the
            // Phone ones.
            String[] keys = {"Phone Banner", "Phone Interstitial", "Phone House Interstitial", "Phone Rewarded"};
            if (AppUtils.isTablet(context)) {
                keys = new String[]{"Pad Banner", "Pad Interstitial", "Pad House Interstitial", "Pad Rewarded"};
            }
            for (int i = 0; i < keys.length; i++) {
                String localIds = AppUtils.getStringMetaData(context, keys[i]);
                if (!TextUtils.isEmpty(localIds)) {
                    TLog.w("getAdsIds(local)", "type:", keys[i], ",ids = ", localIds);
                    ids.append(localIds);
                    // A comma follows each non-empty value except at the last key, so with banner
                    // "A", interstitial "B" and the others empty the result is "A,B,"; split(",")
                    // then drops the trailing empty part.
                    if (i < keys.length - 1) {
                        ids.append(",");
                    }
                }
            }
        }
        return ids.toString();
    }

    /**
     * Builds a map from vendor name to that vendor's ad unit ids. Each trimmed, non-empty id is
     * parsed by AdUnitEntry; ids without a resolvable vendor are logged and dropped, and an id
     * already listed for its vendor is not added again, so first-seen order is kept.
     */
    private ConcurrentHashMap<String, ArrayList<String>> groupAdUnitIDbyVendor() {
        String strIds = getAllRegiterdAdsID();
        ConcurrentHashMap<String, ArrayList<String>> idsByVendor = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(strIds)) {
            String[] ids = strIds.split(",");
            for (String rawId : ids) {
                String id = rawId.trim();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                AdUnitEntry entry = AdUnitEntry.createAdUnitEntry(id);
                if (entry.getVendor() == null) {
                    TLog.e(TAG, "Group the id occurs error, id = ", id);
                } else {
                    String vendorName = entry.getVendor().getVendorName();
                    if (!idsByVendor.containsKey(vendorName)) {
                        ArrayList<String> vendorIds = new ArrayList<>();
                        vendorIds.add(entry.getAdUnitId());
                        idsByVendor.put(vendorName, vendorIds);
                    } else {
                        ArrayList<String> vendorIds = idsByVendor.get(vendorName);
                        if (vendorIds != null && !vendorIds.contains(entry.getAdUnitId())) {
                            vendorIds.add(entry.getAdUnitId());
                            idsByVendor.put(vendorName, vendorIds);
                        }
                    }
                }
            }
        }
        return idsByVendor;
    }

    /**
     * Accepts a value only if it is non-empty and does not start with the "Replace to" placeholder
     * prefix.
     */
    private boolean checkValueAvliable(String value) {
        if (!TextUtils.isEmpty(value)) {
            return !value.startsWith("Replace to");
        }
        return false;
    }

    // 判断广告id在多列表里面是否有重复
    public boolean isAdIdRepeat(String checkId) {
        // Counts the list entries that contain checkId as a substring, and two or more hits count
        // as repeated: with ["x1", "x12", "y"] and checkId "x1" the count is 2, so true. A null
        // list, before setup() or with no ids, gives false.
        if(adsIdTmpList != null){
            int num = 0;
            for(int i = 0; i < adsIdTmpList.size(); i++) {
                if(adsIdTmpList.get(i).contains(checkId))
                    num++;
            }
            if(num > 1){
                return true;
            }
        }
        return false;
    }

    /**
     * Parks an ad unit in queue 1 or 2 of its type, as canCacheInQueue1 decides from its index and
     * totalCount. Synchronized so the contains-then-add on one list cannot interleave with another
     * cacheToQueue call; an instance already in the chosen list is not added twice, and objects of
     * any other class are ignored.
     */
    public synchronized void cacheToQueue(int totalCount, Object adInstance) {
        if (adInstance == null) return;
        if (adInstance instanceof SingleBanner) {
            SingleBanner banner = (SingleBanner) adInstance;
            int index = banner.getIndex();
            TLog.i(TAG, "Cache banner to request-queue:", banner.getAdId());
            boolean firstQueueResult = canCacheInQueue1(totalCount, index, adInstance);
            if (firstQueueResult) {
                if (!cacheBannersQueue.contains(banner)) {
                    cacheBannersQueue.add(banner);
                }
            } else {
                if (!cacheBannersQueue2.contains(banner)) {
                    cacheBannersQueue2.add(banner);
                }
            }
        } else if (adInstance instanceof SingleInterstitial) {
            SingleInterstitial interstitialAd = (SingleInterstitial) adInstance;
            int index = interstitialAd.getIndex();
            TLog.i(TAG, "Cache fullscreen ad to request-queue:", interstitialAd.getAdUnitId());
            // Full-screen units share one class, so the ad type decides whether the house,
            // rewarded or plain interstitial pair of queues is used.
            if (interstitialAd.getAdType() == AdType.AdTypeHouseInterstitialAds) {
                boolean firstQueueResult = canCacheInQueue1(totalCount, index, adInstance);
                if (firstQueueResult) {
                    if (!cacheHouseInterstitialsQueue.contains(interstitialAd)) {
                        cacheHouseInterstitialsQueue.add(interstitialAd);
                    }
                } else {
                    if (!cacheHouseInterstitialsQueue2.contains(interstitialAd)) {
                        cacheHouseInterstitialsQueue2.add(interstitialAd);
                    }
                }
            } else if (interstitialAd.getAdType() == AdType.AdTypeRewardedAds) {
                boolean firstQueueResult = canCacheInQueue1(totalCount, index, adInstance);
                if (firstQueueResult) {
                    if (!cacheRewardsQueue.contains(interstitialAd)) {
                        cacheRewardsQueue.add(interstitialAd);
                    }
                } else {
                    if (!cacheRewardsQueue2.contains(interstitialAd)) {
                        cacheRewardsQueue2.add(interstitialAd);
                    }
                }
            } else {
                boolean firstQueueResult = canCacheInQueue1(totalCount, index, adInstance);
                if (firstQueueResult) {
                    if (!cacheInterstitialsQueue.contains(interstitialAd)) {
                        cacheInterstitialsQueue.add(interstitialAd);
                    }
                } else {
                    if (!cacheInterstitialsQueue2.contains(interstitialAd)) {
                        cacheInterstitialsQueue2.add(interstitialAd);
                    }
                }
            }
        }
    }

    /**
     * Removes the instance from both queues of its type, so callers need not know which queue
     * holds it; null and other classes are ignored.
     */
    public void removeFromQueue(Object adInstance){
        if (adInstance == null) return;

        if (adInstance instanceof SingleBanner) {
            if(cacheBannersQueue.contains(adInstance))
                cacheBannersQueue.remove(adInstance);
            if(cacheBannersQueue2.contains(adInstance))
                cacheBannersQueue2.remove(adInstance);
        }
        if(adInstance instanceof SingleInterstitial) {
            SingleInterstitial ad = (SingleInterstitial)adInstance;
            AdType adType = ad.getAdType();
            if (adType == AdType.AdTypeHouseInterstitialAds) {
                if(cacheHouseInterstitialsQueue.contains(adInstance))
                    cacheHouseInterstitialsQueue.remove(adInstance);
                if(cacheHouseInterstitialsQueue2.contains(adInstance))
                    cacheHouseInterstitialsQueue2.remove(adInstance);
            } else if (adType == AdType.AdTypeRewardedAds) {
                if(cacheRewardsQueue.contains(adInstance))
                    cacheRewardsQueue.remove(adInstance);
                if(cacheRewardsQueue2.contains(adInstance))
                    cacheRewardsQueue2.remove(adInstance);
            } else {
                if(cacheInterstitialsQueue.contains(adInstance))
                    cacheInterstitialsQueue.remove(adInstance);

                if(cacheInterstitialsQueue2.contains(adInstance))
                    cacheInterstitialsQueue2.remove(adInstance);
            }
        }
    }

    /**
     * Returns true for queue 1, false for queue 2. Without remote ids for the type, indexes below
     * totalCount/2 + 1 go to queue 1: for totalCount 5 that bound is 3, so indexes 0 to 2 go to
     * queue 1 and 3 to 4 to queue 2. With remote ids, the 1-based index must appear in the type's
     * configured queue-1 list.
     */
    private boolean canCacheInQueue1(int totalCount, int index, Object adInstance) {
        // The tag only labels the log lines; the decision uses the instance type directly.
        String tag = "Banner";
        if (adInstance instanceof SingleInterstitial) {
            AdType adType = ((SingleInterstitial) adInstance).getAdType();
            if (adType == AdType.AdTypeHouseInterstitialAds) {
                tag = "House";
            } else if (adType == AdType.AdTypeRewardedAds) {
                tag = "Reward";
            } else {
                tag = "Interstitial";
            }
        } else if (adInstance instanceof MkRectAd) {
            tag = "Rect";
        }

        if (isRemoteIdNullOrEmpty(adInstance)) {
            boolean localQueueResult = index < ((totalCount / 2) + 1) ? true : false;
            TLog.d(TAG, "Local Queue Rule -> ", tag, " Local ID", index + 1, (localQueueResult ? " in Queue1 " : " in Queue2"));
            return localQueueResult;
        } else {
            AdRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
            if (adInstance instanceof SingleBanner) {
                List<Integer> bannerIndexList = remoteConfig.getBannerQueue1Indexes();
                // Remote lists hold 1-based positions, so index 0 is looked up as 1.
                int id = index + 1;
                boolean result = bannerIndexList.contains(id);
                TLog.d(TAG, "Remote Queue Rule ->", tag, " Remote ID:", ((SingleBanner) adInstance).getAdId(), ",index = ", id, (result ? " in Queue1 " : " in Queue2"));
                return result;
            } else if (adInstance instanceof SingleInterstitial) {
                List<Integer> interstitialIndexList;
                AdType adType = ((SingleInterstitial) adInstance).getAdType();
                if (adType == AdType.AdTypeHouseInterstitialAds) {
                    interstitialIndexList = remoteConfig.getHouseInterstitialQueue1Indexes();
                } else if (adType == AdType.AdTypeRewardedAds) {
                    interstitialIndexList = remoteConfig.getRewardedQueue1Indexes();
                } else {
                    interstitialIndexList = remoteConfig.getInterstitialQueue1Indexes();
                }

                int id = index + 1;
                boolean result = interstitialIndexList.contains(id);
                TLog.d(TAG, "Remote Queue Rule ->", tag, " Remote ID:", ((SingleInterstitial) adInstance).getAdUnitId(), ",index = ", id, (result ? " in Queue1 " : " in Queue2"));
                return result;
            }

            // Under the remote rule, any instance that is neither banner nor interstitial, such as
            // a rect ad, goes to queue 1.
            return true;
        }
    }

    /**
     * True when there is no remote config or it holds no ids for this instance's type, which
     * selects the local half-split rule. An instance that is neither banner nor interstitial is
     * looked up as AdTypeNone.
     */
    private boolean isRemoteIdNullOrEmpty(Object adInstance) {
        AdRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
        if (remoteConfig == null) {
            return true;
        }

        Context context = CustomActivityManager.getInstance().getApplicationContext();
        AdType adType = AdType.AdTypeNone;
        if (adInstance instanceof SingleBanner) {
            adType = AdType.AdTypeBannerAds;
        } else if (adInstance instanceof SingleInterstitial) {
            adType = ((SingleInterstitial) adInstance).getAdType();
        }
        String id = remoteConfig.getAdIds(context, adType);
        return TextUtils.isEmpty(id);
    }

    /**
     * A queueValue of 1 checks queue 1; any other value checks queue 2.
     */
    public boolean checkContainedInQueue(Object adInstance, int queueValue) {
        if (adInstance == null) return false;

        if (adInstance instanceof SingleBanner) {
            if (queueValue == 1) {
                return cacheBannersQueue.contains(adInstance);
            } else {
                return cacheBannersQueue2.contains(adInstance);
            }
        } else if (adInstance instanceof SingleInterstitial) {
            AdType adType = ((SingleInterstitial) adInstance).getAdType();
            if (adType == AdType.AdTypeHouseInterstitialAds) {
                if (queueValue == 1) {
                    return cacheHouseInterstitialsQueue.contains(adInstance);
                } else {
                    return cacheHouseInterstitialsQueue2.contains(adInstance);
                }
            } else if (adType == AdType.AdTypeRewardedAds) {
                if (queueValue == 1) {
                    return cacheRewardsQueue.contains(adInstance);
                } else {
                    return cacheRewardsQueue2.contains(adInstance);
                }
            } else {
                if (queueValue == 1) {
                    return cacheInterstitialsQueue.contains(adInstance);
                } else {
                    return cacheInterstitialsQueue2.contains(adInstance);
                }
            }
        }
        return false;
    }

    /**
     * Only non-debug builds get the child-directed tag and maximum content rating from AdDFF;
     * debug builds set an empty configuration. initGoogleAdsSDKs calls this before
     * MobileAds.initialize so the settings are already in place for the first requests.
     */
    private void initGMAConfiguration() {
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        if (!AppUtils.isDebug()) {
            TLog.i(TAG,
                "tagForChildAdsConfiguration:TAG_FOR_CHILD_DIRECTED_TREATMENT = "
                    + AdDFF.getInstance().getTagForChildDirectedTreatment()
                    + " MAX_AD_CONTENT_RATING = "
                    + AdDFF.getInstance().getMaxAdContentRating());

            builder.setTagForChildDirectedTreatment(
                AdDFF
                    .getInstance()
                    .getTagForChildDirectedTreatment()).setMaxAdContentRating(AdDFF.getInstance().getMaxAdContentRating());
        }
        MobileAds.setRequestConfiguration(builder.build());
    }

    /**
     * Starts a single vendor SDK through the monitor without waiting for remote initializer
     * settings.
     */
    public void init3dPartAdsSDKDirectly() {
        MkMediationSDKsMonitor.getInstance().initSpecifiedAdsSDK(AdVendor.APPLOVIN.getVendorName());
    }

    /**
     * Asks the GMA config URL which mediation adapters the app uses and hands the matching vendor
     * names to MkMediationSDKsMonitor.setup. Nothing is requested when there is no context or the
     * ADMOB_APP_ID meta-data does not match the expected pattern.
     */
    public void init3rdPartyAdsSDKsForGMA() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) return;

        String gmaKey = AppUtils.getStringMetaData(context, "ADMOB_APP_ID");
        // The pattern fixes the layout the substrings below rely on: the 11 prefix characters plus
        // 16 digits end at index 27, index 27 holds the '~', and the 10 trailing digits start at
        // 28.
        if (TextUtils.isEmpty(gmaKey) || !gmaKey.matches("^ca-app-pub-[0-9]{16}~[0-9]{10}$")) {
            return;
        }

        // 0. build the initializer config URL from the GMA App ID
        String initializerURL = String.format(Locale.US,
            "https://googleads.g.doubleclick.net/getconfig/pubsetting?client=%1$s&admob_appcc=%2$s&cld_mode=%3$d",
            gmaKey.substring(0, 27), gmaKey.substring(28), 1);
        // The advertising id is null until fetchAdvertisingIdInfo has finished, or when ad
        // tracking is limited; the request is then sent without it.
        String gaid = AdsManager.getAdvertisingId();
        if (gaid != null) {
            initializerURL = initializerURL.concat(String.format("&rdid=%1$s&idtype=adid", gaid));
        } else {
            TLog.w(TAG, "Advertising id is null ");
        }

        // 1. init RequestQueue
        RequestQueue queue = Volley.newRequestQueue(context);

        // 2. init JsonObject request
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, initializerURL, null, response -> {
            // Keys of the parsed initializer config are treated as adapter class names; only
            // recognised ones become upper-cased vendor names, and the monitor is set up only when
            // settings were parsed. On a request error no vendor is set up.
            final AdmobInitializationSettings initializerSettings = getInitializerSettingsFromCLDJson(response);

            if (initializerSettings != null) {
                List<String> adVendors = new ArrayList<>();
                String adapterClassName;
                String vendor;
                for (String key : initializerSettings.getConfig().keySet()) {
                    adapterClassName = key;
                    TLog.d(TAG, "initializationSettings: adapter class name = ", adapterClassName);
                    vendor = getAdSdkAliasByMediationAdapterClassName(adapterClassName);
                    if (!TextUtils.isEmpty(vendor)) {
                        adVendors.add(vendor.toUpperCase());
                    }
                }

                MkMediationSDKsMonitor.getInstance().setup(adVendors);
            }
            // One request per queue: its dispatcher threads end with the answer.
            queue.stop();
        }, error -> queue.stop());

        // 3. add JsonObject request to queue
        queue.add(request);
    }

    /**
     * Re-serialises the JSON and maps it onto AdmobCLDResponse; returns null when that mapping
     * yields nothing.
     */
    private static AdmobInitializationSettings getInitializerSettingsFromCLDJson(JSONObject response){
        AdmobCLDResponse adsResponse = AppUtils.fromJson(response.toString(), AdmobCLDResponse.class);
        if (adsResponse != null) return adsResponse.getInitializerSettings();
        return null;
    }

    /**
     * Exact-match table from fully qualified mediation adapter class names to AdVendor names; any
     * other name returns null and is skipped by the caller.
     */
    private String getAdSdkAliasByMediationAdapterClassName(String adapterClassName) {
        if ("com.google.ads.mediation.applovin.AppLovinMediationAdapter".equals(adapterClassName)) {
            return AdVendor.APPLOVIN.getVendorName();
        } else if ("com.google.ads.mediation.facebook.FacebookMediationAdapter".equals(adapterClassName)) {
            return AdVendor.FAN.getVendorName();
        } else if ("com.google.ads.mediation.ironsource.IronSourceMediationAdapter".equals(adapterClassName)) {
            return AdVendor.IRON_SOURCE.getVendorName();
        } else if ("com.google.ads.mediation.unity.UnityMediationAdapter".equals(adapterClassName)) {
            return AdVendor.UNITY.getVendorName();
        } else if ("com.google.ads.mediation.mopub.MoPubMediationAdapter".equals(adapterClassName)) {
            return AdVendor.MOPUB.getVendorName();
        } else if ("com.google.ads.mediation.adcolony.AdColonyMediationAdapter".equals(adapterClassName)) {
            return AdVendor.ADCOLONY.getVendorName();
        }
        return null;
    }

    // init GMA related DFF
    public void initTagForChildAdsConfiguration() {
        // Settles the child-directed and content-rating values on the shared AdDFF before GMA is
        // configured, then starts the advertising id fetch unless the app is flagged as designed
        // for families.
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        String tagForChild = BaseInternalManager.getLocalValueFromSP("tag_for_child");

        // A stored JSON value wins; if it cannot be parsed, AdDFF keeps its current values and the
        // manifest is not consulted.
        if (!TextUtils.isEmpty(tagForChild)) {
            // values stored locally take precedence over the manifest meta-data
            AdDFF adDFF = AppUtils.fromJson(tagForChild, AdDFF.class);
            if (adDFF != null) {
                AdDFF.getInstance().setTagForChildDirectedTreatment(adDFF.getTagForChildDirectedTreatment());
                AdDFF.getInstance().setMaxAdContentRating(adDFF.getMaxAdContentRating());
            }
        } else if (context != null){
            // 1. get and set max ad content rate
            String maxAdContentRate = AppUtils.getStringMetaData(context, "DFF_MaxAdContentRating");
            if (!TextUtils.isEmpty(maxAdContentRate)) {
                AdDFF.getInstance().setMaxAdContentRating(maxAdContentRate);
            }
            // 2. get and set tag for child
            String tagForChildValue = AppUtils.getStringMetaData(context, "DFF_TagForChildren");
            if (!TextUtils.isEmpty(tagForChildValue)) {
                // Any value other than "true", compared case-insensitively, sets the FALSE
                // constant.
                if ("true".equalsIgnoreCase(tagForChildValue)) {
                    AdDFF.getInstance().setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
                } else {
                    AdDFF.getInstance().setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
                }
            }
        }

        // Family-designed apps skip the fetch on this path, so getAdvertisingId keeps returning
        // null for them unless it is fetched elsewhere.
        if (!AdDFF.getInstance().isDesignForFamily()) {
            fetchAdvertisingIdInfo();
        }
    }


    /**
     * One-shot GMA start: needs setup() done and a context, applies the request configuration,
     * then runs MobileAds.initialize on the shared thread pool and logs the elapsed time when it
     * completes.
     */
    public void initGoogleAdsSDKs() {
        // 0. Return immediately if ad sdk has been inited or common ads manager has not inited
        if (bInitedMediationAdsSDK || !bInited) {
            return;
        }

        // 1. return immediately if context is null
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        // 2. set tagForChild && maxAdContentRating of RequestConfiguration for GMA SDK
        initGMAConfiguration();

        // 3. this will initialize all ad sdks that you've integrated in your app.
        BaseInternalManager.getInstance().getThreadPool().execute(() -> {
            long ms = System.currentTimeMillis();
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    TLog.e(TAG, "onInitializationComplete:", (System.currentTimeMillis() - ms), " ms");
                    BaseApplication.logTimelineWithInfo("GMA SDK was inited successfully");
                }
            });
        });

        // Set as soon as the work is queued, not on completion, so later calls return early even
        // while initialization is still running.
        bInitedMediationAdsSDK = true;
    }

    /**
     * Finds a vendor's app id in a comma-separated list whose entries are the vendor name followed
     * directly by the id; the first entry starting with the name wins. With vendorName "V" and
     * "Xab,V123", the result is "123". Entries are not trimmed, so " V123" does not match; empty
     * input or no match gives null.
     */
    private String getAppIDByKey(String vendorName, String currentAdKeys) {
        if (TextUtils.isEmpty(vendorName) || TextUtils.isEmpty(currentAdKeys)) {
            return null;
        }
        String[] appIDs;
        String id = null;
        appIDs = currentAdKeys.split(",");
        if (appIDs.length > 0) {
            for (String appID: appIDs) {
                if (appID.startsWith(vendorName)) {
                    id = appID.substring(vendorName.length());
                    break;
                }
            }
        }

        return id;
    }

    /**
     * Treats adPluginId as a manifest meta-data key and returns its value, or null when there is
     * no key or no context.
     */
    public String  getAdPluginName(String adPluginId) {
        if (!TextUtils.isEmpty(adPluginId)) {
            Context cxt = CustomActivityManager.getInstance().getApplicationContext();
            if (cxt != null) {
                return AppUtils.getStringMetaData(cxt, adPluginId);
            }
        }

        return null;
    }

    // looks up a vendor's app id, remote config first, then the manifest meta-data
    public String   parseAppIDFromConfig(String vendorName) {
        String adKeys;
        AdRemoteConfig remoteConfig =  getRemoteConfig();
        if (remoteConfig != null) {
            // A remote list without an entry for the vendor falls through to the manifest APP_IDS
            // value.
            adKeys = remoteConfig.getAppIds();
            TLog.d(TAG, "RemoteConfig APP IDs:", adKeys);

            String id = getAppIDByKey(vendorName, adKeys);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }

        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            adKeys = AppUtils.getStringMetaData(context, "APP_IDS");
            TLog.d(TAG, "LocalConfig APP IDs:", adKeys);

            return getAppIDByKey(vendorName, adKeys);
        }

        return null;
    }

    /**
     * Guards initGoogleAdsSDKs so MobileAds.initialize is scheduled at most once per instance.
     */
    private boolean bInitedMediationAdsSDK = false;

    public UnityMessageListener getUnityMsgLister() {
        return unityMessageListener;
    }

    /**
     * Each event callback checks this listener for null before sending, so leaving it unset only
     * silences the Unity messages.
     */
    public void setUnityMsgLister(UnityMessageListener lister) {
        unityMessageListener = lister;
    }

    /**
     * Static pass-throughs to AppUtils for the context that banners are attached to.
     */
    static public void registerContextForBanner(Context context) {
        AppUtils.registerContextForBanner(context);
    }

    static public void unRegisterContextForBanner(Context context) {
        AppUtils.unRegisterContextForBanner(context);
    }

    /**
     * Cancels this instance's timers and handler and unregisters its lifecycle callbacks, then
     * drops the singleton. The next getInstance() builds a new instance with bInited false, so
     * setup() must run again.
     */
    public static void destroy() {
        // The ad type singletons are torn down first; unlike destory(), AdsCache is not cleared
        // here.
        BannerAds.onDestroy();
        InterstitialAds.onDestroy();
        HouseInterstitialAds.onDestroy();
        RewardedAds.onDestroy();
        RectAds.onDestroy();
        // The instance is read once so its timers, handler and lifecycle registration are released
        // before the field is nulled.
        AdsManager current = AdsManager.instance;
        if (current != null) {
            current.releaseTimerAndHandler();
            if (CustomActivityManager.getInstance().getApplication() != null)
                CustomActivityManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(current);
        }
        AdsManager.instance = null;
    }

    /**
     * Deprecated teardown: releases the ad types, clears AdsCache and unregisters the lifecycle
     * callbacks, but does not cancel the queue tasks or reset the singleton and its flags.
     */
    @Deprecated
    public void destory() {
        BannerAds.onDestroy();
        RectAds.onDestroy();
        InterstitialAds.onDestroy();
        HouseInterstitialAds.onDestroy();
        RewardedAds.onDestroy();

        AdsCache.clear();

        if (CustomActivityManager.getInstance().getApplication() != null)
            CustomActivityManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Maps an AdType value to its enum constant by comparing with each getValue(); values with no
     * match come back as AdTypeNone.
     */
    private AdType getAdType(int adTypeValue) {
        if (adTypeValue == AdType.AdTypeBannerAds.getValue()) {
            return AdType.AdTypeBannerAds;
        } else if (adTypeValue == AdType.AdTypeInterstitialAds.getValue()) {
            return AdType.AdTypeInterstitialAds;
        } else if (adTypeValue == AdType.AdTypeHouseInterstitialAds.getValue()) {
            return AdType.AdTypeHouseInterstitialAds;
        } else if (adTypeValue == AdType.AdTypeRewardedAds.getValue()) {
            return AdType.AdTypeRewardedAds;
        } else if (adTypeValue == AdType.AdTypeNativeAds.getValue()) {
            return AdType.AdTypeNativeAds;
        } else if (adTypeValue == AdType.AdTypeNone.getValue()) {
            return AdType.AdTypeNone;
        } else if (adTypeValue == AdType.AdTypeRectAds.getValue()) {
            return AdType.AdTypeRectAds;
        }

        return AdType.AdTypeNone;
    }

    /**
     * Filled by fetchAdvertisingIdInfo on a background thread and shared by all instances; null
     * until a fetch succeeds.
     */
    static private AdvertisingIdClient.Info adIdInfo;
    /**
     * Returns the id only when ad tracking is not limited; null otherwise or before the fetch
     * completes.
     */
    public static String getAdvertisingId() {
        if (adIdInfo != null) {
            return (!adIdInfo.isLimitAdTrackingEnabled()) ? adIdInfo.getId() : null;
        }
        return null;
    }

    /**
     * Runs on its own thread because getAdvertisingIdInfo blocks on a service call and may not be
     * called on the main thread; any failure leaves the previous value in place.
     */
    public void fetchAdvertisingIdInfo() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    adIdInfo  = AdvertisingIdClient.getAdvertisingIdInfo(CustomActivityManager.getInstance().getApplicationContext());
                } catch (Exception e) {
                    // advertising id info stays unavailable
                }
            }
        }).start();
    }

    /**
     * Returns the current ad id of the type's main ad object, read through the mBanner or
     * mInterstitial field of its singleton. A missing singleton, a null id or any other type
     * yields "", so callers always get a String.
     */
    public String getAdid(int adTypeValue) {
        String adId = "";
        AdType adType = getAdType(adTypeValue);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    adId = BannerAds.getInstance().mBanner.getCurrentAdId();
                }
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null) {
                    adId = InterstitialAds.getInstance().mInterstitial.getCurrentAdId();
                }
                break;
            case AdTypeHouseInterstitialAds:
                if (HouseInterstitialAds.getInstance() != null) {
                    adId = HouseInterstitialAds.getInstance().mInterstitial.getCurrentAdId();
                }
                break;
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance() != null) {
                }
                break;
        }
        if (adId == null) {
            adId = "";
        }
        return adId;
    }

    /**
     * The type argument is not consulted; the result is the banner view width, or 0 when no banner
     * singleton exists.
     */
    public int getAdBannerWidth(int adTypeValue) {
        if (BannerAds.getInstance() != null) {
            return BannerAds.getInstance().getAdViewWidth();
        }
        return 0;
    }

    /**
     * Same as the width: banner view height, or 0 without a banner singleton.
     */
    public int getAdBannerHeight(int adTypeValue) {
        if (BannerAds.getInstance() != null) {
            return BannerAds.getInstance().getAdViewHeight();
        }
        return 0;
    }

    /**
     * Preload ad of the given type.
     * @param adTypeValue - type of ads, use to figure out which ad to init, refer to {@link AdType},
     *                    such as {@link AdType#AdTypeInterstitialAds}
     */
    public void preloadAd(int adTypeValue) {
        // Types not switched on by setup() are skipped through isInited(), and rect, native or
        // unknown values fall to default.
        AdType adType = getAdType(adTypeValue);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance().isInited())
                    BannerAds.getInstance().preload();
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance().isInited())
                    InterstitialAds.getInstance().preload();
                break;
            case AdTypeHouseInterstitialAds:
                if (HouseInterstitialAds.getInstance().isInited())
                    HouseInterstitialAds.getInstance().preload();
                break;
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance().isInited())
                    RewardedAds.getInstance().preload();
                break;
            default:
                break;
        }
    }

    /**
     * Preloads the banner and each full-screen type that setup() switched on; rect ads are not
     * included.
     */
    public void preloadAll() {
        if (!bInited)
            return;

        if (BannerAds.getInstance().isInited()) {
            BannerAds.getInstance().preload();
        }


        if (InterstitialAds.getInstance().isInited()) {
            InterstitialAds.getInstance().preload();
        }

        if (HouseInterstitialAds.getInstance().isInited()) {
            HouseInterstitialAds.getInstance().preload();
        }

        if (RewardedAds.getInstance().isInited()) {
            RewardedAds.getInstance().preload();
        }
    }

    /**
     * Only banners can be removed this way; other types are ignored.
     */
    public void removeAd(int adTypeValue) {
        if (!bInited)
            return;

        AdType adType = getAdType(adTypeValue);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null)
                    BannerAds.getInstance().remove();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when setup() has not run or ads are interrupted. Banner show() returns no
     * result, so a banner counts as shown whenever its singleton exists, while full-screen types
     * report their own show() result.
     */
    public boolean showAd(int adTypeValue) {
        if (!bInited)
            return false;

        if (mAdsInterrupted) {
            TLog.w(TAG, "ads is interrupted, show failed");
            return false;
        }

        boolean canShow = false;
        AdType adType = getAdType(adTypeValue);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().show();
                    canShow = true;
                }
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null)
                    canShow = InterstitialAds.getInstance().show();
                break;
            case AdTypeHouseInterstitialAds:
                if (HouseInterstitialAds.getInstance() != null)
                    canShow = HouseInterstitialAds.getInstance().show();
                break;
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance() != null)
                    canShow = RewardedAds.getInstance().show();
                break;
            default:
                break;
        }

        return canShow;
    }

    /**
     * Same guards as showAd, but info is handed to showWithInfo; banners are not handled and
     * return false.
     */
    public boolean showAdWithInfo(int adTypeValue, HashMap<String, String> info) {
        if (!bInited)
            return false;

        if (mAdsInterrupted) {
            TLog.w(TAG, "ads is interrupted, show failed");
            return false;
        }

        boolean canShow = false;
        AdType adType = getAdType(adTypeValue);
        switch (adType) {
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null)
                    canShow = InterstitialAds.getInstance().showWithInfo(info);
                break;
            case AdTypeHouseInterstitialAds:
                if (HouseInterstitialAds.getInstance() != null)
                    canShow = HouseInterstitialAds.getInstance().showWithInfo(info);
                break;
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance() != null)
                    canShow = RewardedAds.getInstance().showWithInfo(info);
                break;
            default:
                break;
        }

        return canShow;
    }


    /**
     * Converts a period in seconds to the first-run delay in milliseconds, e.g. 10 becomes 10000,
     * so each task first runs one full period after scheduling.
     */
    private long getFirstTime(int period) {
        return period * 1000;
    }

    /**
     * Copies the queue intervals from remote config when present; otherwise the current values,
     * initially 10 and 3 seconds, are kept.
     */
    private void initAllIntervalValues() {
        if (mAdsRemoteConfig != null) {
            mQ1Q2Interval = mAdsRemoteConfig.getQ1Q2Interval();
            mBannerQ1Interval = mAdsRemoteConfig.getBannerQ1Interval();
            mBannerQ2Interval = mAdsRemoteConfig.getBannerQ2Interval();
            mInterstitialQ1Interval = mAdsRemoteConfig.getInterstitialQ1Interval();
            mInterstitialQ2Interval = mAdsRemoteConfig.getInterstitialQ2Interval();
        }
    }

    /**
     * Created once and reused until released; bound to the main looper, so its messages are
     * handled on the UI thread, unlike the scheduled tasks, which run on the pool.
     */
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_BANNER_REQUEST_QUEUE_1:
                            handleBannerRequestInQueue(1);
                            break;
                        case MSG_BANNER_REQUEST_QUEUE_2:
                            // The 1 here selects banners within queue 2; the argument picks the
                            // kind of ad, not the queue.
                            handleBannerRequestInQueue2(1);
                            break;
                        case MSG_INTERSTITIAL_REQUEST_QUEUE_1:
                            handleInterstitialRequestInQueue(AD_INTERSTITIAL);
                            break;
                        case MSG_INTERSTITIAL_REQUEST_QUEUE_2:
                            handleInterstitialRequestInQueue2(AD_INTERSTITIAL);
                            break;
                        case MSG_HOUSE_INTERSTITIAL_REQUEST_QUEUE_1:
                            handleInterstitialRequestInQueue(AD_HOUSE_INTERSITIAL);
                            break;
                        case MSG_HOUSE_INTERSTITIAL_REQUEST_QUEUE_2:
                            handleInterstitialRequestInQueue2(AD_HOUSE_INTERSITIAL);
                            break;
                        case MSG_REWARD_REQUEST_QUEUE_1:
                            handleInterstitialRequestInQueue(AD_REWARDED);
                            break;
                        case MSG_REWARD_REQUEST_QUEUE_2:
                            handleInterstitialRequestInQueue2(AD_REWARDED);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * True when no time was recorded (-1) or at least mQ1Q2Interval seconds have passed. With the
     * default 3, a request 2500 ms ago gives false and one 3000 ms ago gives true.
     */
    private boolean canDoAdsReq(long mBannerLastTime) {
        boolean canReq = false;
        if (mBannerLastTime == -1) {
            canReq = true;
        } else {
            long current = System.currentTimeMillis();
            long duration = current - mBannerLastTime;
            if (duration >= (mQ1Q2Interval * 1000)) {
                canReq = true;
            }
        }
        return canReq;
    }

    /**
     * Handler message codes, one per ad type and queue, dispatched in initHandler.
     */
    private static final int MSG_BANNER_REQUEST_QUEUE_1 = 70002;
    private static final int MSG_BANNER_REQUEST_QUEUE_2 = 70003;
    private static final int MSG_INTERSTITIAL_REQUEST_QUEUE_1 = 70004;
    private static final int MSG_INTERSTITIAL_REQUEST_QUEUE_2 = 70005;
    private static final int MSG_HOUSE_INTERSTITIAL_REQUEST_QUEUE_1 = 70006;
    private static final int MSG_HOUSE_INTERSTITIAL_REQUEST_QUEUE_2 = 70007;
    private static final int MSG_REWARD_REQUEST_QUEUE_1 = 70008;
    private static final int MSG_REWARD_REQUEST_QUEUE_2 = 70009;

    /**
     * Scheduled tasks in queue-1/queue-2 pairs: 1-2 banner, 3-4 interstitial, 5-6 house
     * interstitial, 7-8 rewarded; releaseTimerAndHandler cancels all eight.
     */
    private ScheduledFuture<?> mScheduledFuture1;
    private ScheduledFuture<?> mScheduledFuture2;
    private ScheduledFuture<?> mScheduledFuture3;
    private ScheduledFuture<?> mScheduledFuture4;
    private ScheduledFuture<?> mScheduledFuture5;
    private ScheduledFuture<?> mScheduledFuture6;
    private ScheduledFuture<?> mScheduledFuture7;
    private ScheduledFuture<?> mScheduledFuture8;

    /**
     * Schedules the two queue tasks for one AD_* type; AD_RECT and other values schedule nothing.
     * The intervals are read from remote config at this moment, so it should already be set.
     */
    public void startQueueTimer(int adTypeValue) {
        switch (adTypeValue) {
            case AdsManager.AD_BANNER:
                initBannerQueueTimer();
                break;
            case AdsManager.AD_INTERSTITIAL:
                initInterstitialQueueTimer();
                break;
            case AdsManager.AD_HOUSE_INTERSITIAL:
                initHouseInterstitialQueueTimer();
                break;
            case AdsManager.AD_REWARDED:
                initRewardedQueueTimer();
                break;
            default:
                break;
        }
    }

    /**
     * Rewarded queues reuse the interstitial Q1 and Q2 intervals. Each task runs on the shared
     * scheduled pool at a fixed rate, first after one full interval.
     */
    private void initRewardedQueueTimer() {
        initAllIntervalValues();
        mScheduledFuture7 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue(AD_REWARDED);
            }
        }, getFirstTime(mInterstitialQ1Interval), mInterstitialQ1Interval * 1000, TimeUnit.MILLISECONDS);

        mScheduledFuture8 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue2(AD_REWARDED);
            }
        }, getFirstTime(mInterstitialQ2Interval), mInterstitialQ2Interval * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Queue 1 and queue 2 tasks tick independently at their own intervals, and each tick requests
     * at most the head of its queue.
     */
    private void initInterstitialQueueTimer() {
        initAllIntervalValues();

        mScheduledFuture3 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue(AD_INTERSTITIAL);
            }
        }, getFirstTime(mInterstitialQ1Interval), mInterstitialQ1Interval * 1000, TimeUnit.MILLISECONDS);

        mScheduledFuture4 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue2(AD_INTERSTITIAL);
            }
        }, getFirstTime(mInterstitialQ2Interval), mInterstitialQ2Interval * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * House interstitials also run on the interstitial intervals.
     */
    private void initHouseInterstitialQueueTimer() {
        initAllIntervalValues();
        mScheduledFuture5 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue(AD_HOUSE_INTERSITIAL);
            }
        }, getFirstTime(mInterstitialQ1Interval), mInterstitialQ1Interval * 1000, TimeUnit.MILLISECONDS);

        mScheduledFuture6 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue2(AD_HOUSE_INTERSITIAL);
            }
        }, getFirstTime(mInterstitialQ2Interval), mInterstitialQ2Interval * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Banner queues use the banner intervals; the argument 1 picks banners rather than rect ads.
     */
    private void initBannerQueueTimer() {
        initAllIntervalValues();
        mScheduledFuture1 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleBannerRequestInQueue(1);
            }
        }, getFirstTime(mBannerQ1Interval), mBannerQ1Interval * 1000, TimeUnit.MILLISECONDS);

        mScheduledFuture2 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleBannerRequestInQueue2(1);
            }
        }, getFirstTime(mBannerQ2Interval), mBannerQ2Interval * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules all four types, which recoveryAds relies on after interruptAds cancelled the
     * tasks.
     */
    private void initTimers() {
        initBannerQueueTimer();
        initInterstitialQueueTimer();
        initHouseInterstitialQueueTimer();
        initRewardedQueueTimer();
    }

    /**
     * Stops the queue work: Timers are purged and cancelled, scheduled tasks are cancelled without
     * interrupting a run already in progress, pending handler messages for the listed codes are
     * removed and the handler is dropped so initHandler builds a new one.
     */
    private void releaseTimerAndHandler() {
        if (mBannerQueue1Timer != null) {
            mBannerQueue1Timer.purge();
            mBannerQueue1Timer.cancel();
            mBannerQueue1Timer = null;
        }

        if (mBannerQueue2Timer != null) {
            mBannerQueue2Timer.purge();
            mBannerQueue2Timer.cancel();
            mBannerQueue2Timer = null;
        }

        if (mInterstitialQueue1Timer != null) {
            mInterstitialQueue1Timer.purge();
            mInterstitialQueue1Timer.cancel();
            mInterstitialQueue1Timer =  null;
        }

        if (mInterstitialQueue2Timer != null) {
            mInterstitialQueue2Timer.purge();
            mInterstitialQueue2Timer.cancel();
            mInterstitialQueue2Timer = null;
        }

        if (mScheduledFuture1 != null) {
            mScheduledFuture1.cancel(false);
            mScheduledFuture1 = null;
        }

        if (mScheduledFuture2 != null) {
            mScheduledFuture2.cancel(false);
            mScheduledFuture2 = null;
        }

        if (mScheduledFuture3 != null) {
            mScheduledFuture3.cancel(false);
            mScheduledFuture3 = null;
        }

        if (mScheduledFuture4 != null) {
            mScheduledFuture4.cancel(false);
            mScheduledFuture4 = null;
        }

        if (mScheduledFuture5 != null) {
            mScheduledFuture5.cancel(false);
            mScheduledFuture5 = null;
        }

        if (mScheduledFuture6 != null) {
            mScheduledFuture6.cancel(false);
            mScheduledFuture6 = null;
        }

        if (mScheduledFuture7 != null) {
            mScheduledFuture7.cancel(false);
            mScheduledFuture7 = null;
        }

        if (mScheduledFuture8 != null) {
            mScheduledFuture8.cancel(false);
            mScheduledFuture8 = null;
        }

        if (mHandler != null) {
            mHandler.removeMessages(MSG_BANNER_REQUEST_QUEUE_1);
            mHandler.removeMessages(MSG_BANNER_REQUEST_QUEUE_2);
            mHandler.removeMessages(MSG_INTERSTITIAL_REQUEST_QUEUE_1);
            mHandler.removeMessages(MSG_INTERSTITIAL_REQUEST_QUEUE_2);
            mHandler.removeMessages(MSG_REWARD_REQUEST_QUEUE_1);
            mHandler.removeMessages(MSG_REWARD_REQUEST_QUEUE_2);

            mHandler = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Only the main activity's resume triggers the return-from-ad event check.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (CustomActivityManager.getInstance().isMainActivity(activity)) {
            checkBackAppAdEvent();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Runs once per instance: banner, interstitial and rewarded are preloaded on the first call
     * and later calls return at once. House interstitials are not preloaded here, and each type
     * still needs to have been switched on by setup().
     */
    public void notifyToPreloadAds() {
        if (mGameNotifiedPreloadAd)
            return;

        mGameNotifiedPreloadAd = true;

        // 1. preload banner
        preloadAd(AdType.AdTypeBannerAds.getValue());
        // 2. preload interstitial
        preloadAd(AdType.AdTypeInterstitialAds.getValue());
        // 3. preload rewarded
        preloadAd(AdType.AdTypeRewardedAds.getValue());
    }

    public boolean isGameNotifiedPreloadAd() {
        return mGameNotifiedPreloadAd;
    }

    /**
     * Switches on the ad types set in adTypeFlags. On a platform that is neither Android nor
     * Unity, the JNI bridge singletons get the debug flag and inited state; otherwise the Java ad
     * classes do and report back to this manager, with rect ads reporting only under Unity. The id
     * list and vendor grouping read getRemoteConfig(), so setRemoteConfig should be called first.
     */
    public void setup(int adTypeFlags, boolean debugModeEnabled) {
        if (!AppPlateform.isAndroid() && !AppPlateform.isUnity3D()) {
            if ((adTypeFlags & AdsManager.AD_BANNER) == AdsManager.AD_BANNER) {
                BannerAdsJni.getInstance().setDebugMode(debugModeEnabled);
                BannerAdsJni.getInstance().setInited(true);
            }

            if ((adTypeFlags & AdsManager.AD_INTERSTITIAL) == AdsManager.AD_INTERSTITIAL) {
                InterstitialAdsJni.getInstance().setDebugMode(debugModeEnabled);
                InterstitialAdsJni.getInstance().setInited(true);
            }

            if ((adTypeFlags & AdsManager.AD_HOUSE_INTERSITIAL) == AdsManager.AD_HOUSE_INTERSITIAL) {
                InterstitialAdsJni.getInstance().setDebugMode(debugModeEnabled);
            }
            if ((adTypeFlags & AdsManager.AD_REWARDED) == AdsManager.AD_REWARDED) {
                RewardedAdsJni.getInstance().setDebugMode(debugModeEnabled);
                RewardedAdsJni.getInstance().setInited(true);
            }
        } else {
            if ((adTypeFlags & AdsManager.AD_BANNER) == AdsManager.AD_BANNER) {
                BannerAds.getInstance().setDebugMode(debugModeEnabled);
                BannerAds.getInstance().setInited(true);
                BannerAds.getInstance().setAdsListener(this);
            }

            if ((adTypeFlags & AdsManager.AD_RECT) == AdsManager.AD_RECT) {
                RectAds.getInstance().setDebugMode(debugModeEnabled);
                RectAds.getInstance().setInited(true);
                if (AppPlateform.isUnity3D())
                    RectAds.getInstance().setAdsListener(this);
            }

            if ((adTypeFlags & AdsManager.AD_INTERSTITIAL) == AdsManager.AD_INTERSTITIAL) {
                InterstitialAds.getInstance().setDebugMode(debugModeEnabled);
                InterstitialAds.getInstance().setInited(true);
                InterstitialAds.getInstance().setAdsListener(this);
            }

            if ((adTypeFlags & AdsManager.AD_HOUSE_INTERSITIAL) == AdsManager.AD_HOUSE_INTERSITIAL) {
                HouseInterstitialAds.getInstance().setDebugMode(debugModeEnabled);
                HouseInterstitialAds.getInstance().setInited(true);
                HouseInterstitialAds.getInstance().setAdsListener(this);
            }

            if ((adTypeFlags & AdsManager.AD_REWARDED) == AdsManager.AD_REWARDED) {
                RewardedAds.getInstance().setDebugMode(debugModeEnabled);
                RewardedAds.getInstance().setInited(true);
                RewardedAds.getInstance().setAdsListener(this);
            }
        }

        // ad ids calculation - repeat
        adsIdTmpList = cacheAdsIDtoTmpList();
        BaseApplication.groupedAdUnitIdMap = groupAdUnitIDbyVendor();

        // Marked inited only after the types and ids are in place, then the message handler is
        // created.
        bInited = true;
        initHandler();
    }

    /**
     * Idempotent pause: cancels the queue tasks and handler, then tells each ad type to interrupt
     * its requests; a second call, or a call before setup(), does nothing.
     */
    public void interruptAds() {
        if (!bInited || mAdsInterrupted)
            return;

        mAdsInterrupted = true;
        releaseTimerAndHandler();

        BannerAds.getInstance().interruptRequests();
        InterstitialAds.getInstance().interruptRequests();
        HouseInterstitialAds.getInstance().interruptRequests();
        RectAds.getInstance().interruptRequests();
        RewardedAds.getInstance().interruptRequests();
    }

    /**
     * Undoes interruptAds: recreates the handler, schedules queue tasks for all four types whether
     * or not they were running before, and resumes each ad type's requests.
     */
    public void recoveryAds() {
        if (!bInited || !mAdsInterrupted)
            return;

        mAdsInterrupted = false;
        initHandler();

        initTimers();

        BannerAds.getInstance().recoveryRequests();
        InterstitialAds.getInstance().recoveryRequests();
        HouseInterstitialAds.getInstance().recoveryRequests();
        RectAds.getInstance().recoveryRequests();
        RewardedAds.getInstance().recoveryRequests();
    }

    public boolean isAdsInterrupted() {
        return mAdsInterrupted;
    }

    public AdRemoteConfig getRemoteConfig() {
        return mAdsRemoteConfig;
    }

    /**
     * The config is read by id lookups, queue rules and interval setup when they run, so a config
     * set later does not change queues or tasks already built.
     */
    public void setRemoteConfig(AdRemoteConfig remoteConfig) {
        mAdsRemoteConfig = remoteConfig;
    }

    /**
     * Only banners accept a refresh interval, in seconds; other types are ignored.
     */
    public void setRefreshInterval(int adTypeValue, int second) {
        AdType adType = getAdType(adTypeValue);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null)
                    BannerAds.getInstance().setRefreshInterval(second);
                break;
            default:
                break;
        }
    }

    public void setBannerPositionY(int y) {
        if (BannerAds.getInstance() != null)
            BannerAds.getInstance().setPositionVertical(y);
    }

    public void setBannerPositionXY(int x, int y) {
        if (BannerAds.getInstance() != null)
            BannerAds.getInstance().setPosition(x, y);
    }

    /**
     * pos is handed to the banner's setLayout; non-banner types are ignored.
     */
    public void setBannerPosition(int adTypeValue, int pos) {
        AdType adType = getAdType(adTypeValue);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().setLayout(pos);
                }
                break;
            default:
                break;
        }
    }

    @Deprecated
    protected void setHidden(int adTypeValue, boolean hidden) {
        // Banner visibility is set to the inverse of hidden; other types do nothing.
        AdType adType = getAdType(adTypeValue);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null)
                    BannerAds.getInstance().setVisible(!hidden);
            default:
                break;
        }
    }

    public void setGameObjName(String objName) {
        gameObjName = objName;
    }

    public String getGameObjName() {
        return gameObjName;
    }

    public boolean isBannerShowing() {
        if (BannerAds.getInstance() != null)
            return BannerAds.getInstance().isShowing();
        return false;
    }

    /**
     * Creates the utility on first use; returns null when prepareAmzApsSDK could not build it,
     * which isSupportAmazonAps reports as false.
     */
    public MkBaseMediationSDKInitUtil getAmzApsSDKUtil() {
        if (mAmzApsSDKUtil == null) {
            prepareAmzApsSDK();
        }
        return mAmzApsSDKUtil;
    }

    public boolean isSupportAmazonAps() {
        return getAmzApsSDKUtil() != null;
    }

    /**
     * Builds the vendor's SDK utility once: needs an app id from parseAppIDFromConfig and a
     * context, reads the implementation class name from the manifest key vendorName +
     * "InitializerClassName", instantiates it by reflection, sends it an init action with the app
     * id and registers it with AmzApsUtil. Caught reflection failures are printed and leave the
     * field null.
     */
    public void prepareAmzApsSDK() {
        if (mAmzApsSDKUtil == null) {
            String vendorName = AdVendor.AMAZON.getVendorName();
            String appKey = parseAppIDFromConfig(vendorName);
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            if (context == null || TextUtils.isEmpty(appKey)) {
                return;
            }
            String vendorUtilClassName = AppUtils.getStringMetaData(context, vendorName + "InitializerClassName");

            if (!TextUtils.isEmpty(vendorUtilClassName)) {
                try {
                    Class<?> vendorUtilClass = Class.forName(vendorUtilClassName);
                    mAmzApsSDKUtil = (MkBaseMediationSDKInitUtil) vendorUtilClass.newInstance();
                    mAmzApsSDKUtil.setKey(vendorName);

                    Bundle bundle = new Bundle();

                    bundle.putInt("ACTION", AmzApsUtil.ACTION_INIT_SDK);
                    bundle.putString("APP_ID", parseAppIDFromConfig(vendorName));
                    mAmzApsSDKUtil.handleExtraWork(bundle);

                    AmzApsUtil.setMediationSDKInitUtil(mAmzApsSDKUtil);

                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Load and failure events are only logged; no Unity message is sent for them.
     */
    @Override
    public void onAdsLoaded(AdType adsType) {
        TLog.d(TAG, "call back onAdsLoaded----",adsType);

    }

    @Override
    public void onAdsFailed(AdType adsType, AdsErrorCode adsErrorCode) {
        TLog.d(TAG, "call back onAdsFailed----", adsType);
    }

    /**
     * A click on any non-banner ad raises the flag that checkBackAppAdEvent looks for when the
     * main activity resumes. The Unity listener, if set, gets OnAdsClicked with ad_type as a
     * string.
     */
    @Override
    public void onAdsClicked(AdType adsType) {
        TLog.d(TAG, "call back onAdsClicked----", adsType);
        if (adsType != AdType.AdTypeBannerAds) {
            BaseApplication.bClickedFullScreenAd = true;
        }

        // notify unity
        if (unityMessageListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", String.valueOf(adsType.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsClicked", info);
        }
    }

    /**
     * These WithInfo variants do nothing here; only the expanded variant below adds data to its
     * message.
     */
    @Override
    public void onAdsLoadedWithInfo(AdType adsType, Object ad) {

    }

    @Override
    public void onAdsFailedWithInfo(AdType adsType, AdsErrorCode adsErrorCode, Object ad) {

    }

    @Override
    public void onAdsClickedWithInfo(AdType adsType, Object ad) {

    }

    @Override
    public void onAdsCollapsed(AdType adsType) {
        // Sends OnAdsCollapsed with the numeric type value turned into a string under ad_type.
        TLog.d(TAG, " call back onAdsCollapsed----", adsType);

        // notify unity
        if (unityMessageListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", String.valueOf(adsType.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsCollapsed", info);
        }
    }

    @Override
    public void onAdsCollapsedWithInfo(AdType adsType, Object ad) {

    }

    @Override
    public void onAdsExpanded(AdType adsType) {
        // Sends OnAdsExpanded with the same ad_type payload as the click and collapse messages.
        TLog.d(TAG, "call back onAdsExpanded----", adsType);

        // notify unity
        if (unityMessageListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", String.valueOf(adsType.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", info);
        }
    }

    /**
     * Sends one analytics event when the user comes back after clicking a full-screen ad, then
     * clears the flag and stored parameters so it is sent once per click. If no parameters were
     * stored, nothing is sent and the flag stays set.
     */
    private void checkBackAppAdEvent() {
        if (BaseApplication.bClickedFullScreenAd) {
            if (BaseApplication.mGameEventParamsWrapper != null) {
                AnalyticsCenter.getInstace().sendEvent2Firebase("back_to_game_after_ads_out_app", BaseApplication.mGameEventParamsWrapper);

                // reset params
                BaseApplication.bClickedFullScreenAd = false;
                BaseApplication.mGameEventParamsWrapper = null;
            }
        }
    }

    @Override
    public void onAdsExpandedWithInfo(AdType adsType, Object ad) {
        // notify unity
        if (unityMessageListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", String.valueOf(adsType.getValue()));

                String id = getAdIdFromAdObj(ad);
                if (!TextUtils.isEmpty(id)) {
                    jsonObject.put("ad_id", id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", info);
        }
    }

    /**
     * Banners expose getAdId and full-screen ads getAdUnitId; null or any other object gives null.
     */
    private String getAdIdFromAdObj(Object ad) {
        if (ad != null) {
            if (ad instanceof SingleBanner) {
                return  ((SingleBanner)ad).getAdId();
            } else if (ad instanceof  SingleInterstitial) {
                return ((SingleInterstitial)ad).getAdUnitId();
            }
        }

        return null;
    }

    @Override
    public void onRewarded(String item, int amount, boolean skipped) {
        // skipped is sent as "1" or "0" and amount as a string; the message goes out only when all
        // three puts succeed.
        TLog.d(TAG, "call back onRewarded----");

        // notify unity
        if (unityMessageListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("item_name", item);
                jsonObject.put("amount", String.valueOf(amount));
                jsonObject.put("isskipped", String.valueOf(skipped?1:0));

                String info = jsonObject.toString();
                unityMessageListener.sendMessage(getGameObjName(), "OnRewarded", info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the head of a banner queue. In the background nothing happens this tick and the ad
     * stays at the head; a refused or cancelled request also keeps it there, so the next tick
     * retries the same ad, and only success removes it from both queues.
     */
    private void doBannerReq(SingleBanner ad, int queueType) {
        if (CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d("BannerLog", "App in background? Queue_", queueType, "'s timer keeps running to wait for Banner Ads resume!");
        } else {
            if (ad.canRequest()) {
                boolean success = ad.requestFromQueue(queueType);
                if (success) {
                    TLog.d("BannerLog", "Ad_", ad.getIndex() + 1, " is removed from queue_", queueType);
                    removeFromQueue(ad);
                } else {
                    TLog.d("BannerLog", "Ad_", ad.getIndex() + 1, " can not be removed from queue_", queueType, ",since request was canceled!");
                }
            }
        }
    }

    /**
     * Same flow for full-screen ads, using pickFromQueue; the log tag is derived from the ad
     * itself.
     */
    private void doInterstitialReq(SingleInterstitial ad, int queueType) {
        String tag = SingleInterstitial.getLogTag(ad);
        if (CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d(tag, "App in background? Queue_", queueType, "'s timer keeps running to wait for Interstitial Ads resume!");
        } else {
            if (ad.canRequest()) {
                boolean success = ad.pickFromQueue(queueType);
                if (success) {
                    removeFromQueue(ad);
                    TLog.d(tag, "Ad_", ad.getIndex() + 1, " is removed from queue_", queueType);
                } else {
                    TLog.d(tag, "Ad_", ad.getIndex() + 1, " can not be removed from queue_", queueType, ",since request was canceled!");
                }
            }
        }
    }

    private void doRectReq(MkRectAd ad) {

    }

    private void doRewardReq(RewardCallback cb) {
    }

    /**
     * Serves queue 1: a selector of 1 takes the head banner, 2 the head rect ad, and other values
     * do nothing.
     */
    private void handleBannerRequestInQueue(int queueType) {
        switch (queueType) {
            case 1:
                if (!cacheBannersQueue.isEmpty()) {
                    doBannerReq(cacheBannersQueue.get(0), queueType);
                }
                break;
            case 2:
                if (!cacheRectsQueue.isEmpty()) {
                    doRectReq(cacheRectsQueue.get(0));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Serves queue 2 with the same kind selector; banners taken here are requested with queue
     * number 2.
     */
    private void handleBannerRequestInQueue2(int queueType) {
        switch (queueType) {
            case 1:
                if (!cacheBannersQueue2.isEmpty()) {
                    doBannerReq(cacheBannersQueue2.get(0), 2);
                }
                break;
            case 2:
                if (!cacheRectsQueue2.isEmpty()) {
                    doRectReq(cacheRectsQueue2.get(0));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Serves queue 1 of the full-screen type given by its AD_* constant, one ad per tick; other
     * values do nothing.
     */
    private void handleInterstitialRequestInQueue(int queueType) {
        switch (queueType) {
            case AD_INTERSTITIAL:
                if (!cacheInterstitialsQueue.isEmpty()) {
                    doInterstitialReq(cacheInterstitialsQueue.get(0), 1);
                }
                break;
            case AD_HOUSE_INTERSITIAL:
                if (!cacheHouseInterstitialsQueue.isEmpty()) {
                    doInterstitialReq(cacheHouseInterstitialsQueue.get(0), 1);
                }
                break;
            case AD_REWARDED:
                if (!cacheRewardsQueue.isEmpty()) {
                    doInterstitialReq(cacheRewardsQueue.get(0), 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queue-2 counterpart of the method above; each request is tagged with queue number 2.
     */
    private void handleInterstitialRequestInQueue2(int queueType) {
        switch (queueType) {
            case AD_INTERSTITIAL:
                if (!cacheInterstitialsQueue2.isEmpty()) {
                    doInterstitialReq(cacheInterstitialsQueue2.get(0), 2);
                }
                break;
            case AD_HOUSE_INTERSITIAL:
                if (!cacheHouseInterstitialsQueue2.isEmpty()) {
                    doInterstitialReq(cacheHouseInterstitialsQueue2.get(0), 2);
                }
                break;
            case AD_REWARDED:
                if (!cacheRewardsQueue2.isEmpty()) {
                    doInterstitialReq(cacheRewardsQueue2.get(0), 2);
                }
                break;
            default:
                break;
        }
    }
}
