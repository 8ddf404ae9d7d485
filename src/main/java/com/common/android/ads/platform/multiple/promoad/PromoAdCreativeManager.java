/*
 * Keeps one process-wide registry of promo ad creatives keyed by string, lets callers build them
 * from json, query their current promo and asset readiness, and release them. Creating the manager
 * starts a task on the shared scheduled pool that walks the registry every 10 s and asks each
 * creative to refresh its app-installed state. A separate per-ad-unit boolean flag table lets
 * callers mark an ad unit as busy, apart from the registry. Releasing the last registered creative
 * cancels that task and drops the singleton, so later calls start over with a new registry and
 * task.
 */
package com.common.android.ads.platform.multiple.promoad;

import android.text.TextUtils;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PromoAdCreativeManager {
    private static String TAG = PromoAdCreativeManager.class.getSimpleName();
    private static PromoAdCreativeManager instance;

    private ConcurrentHashMap<String, PromoAdCreative> mPromoAdCreativeMap = null;

    private boolean mLoopRunning = false;

    private List<String> mCachedAdUnitIDs = new ArrayList<>();

    /**
     * Per-ad-unit busy flag; unLock stores false rather than removing the key, so entries stay
     * until the manager itself is dropped.
     */
    private ConcurrentHashMap<String, Boolean> mSamePromoAdLock = new ConcurrentHashMap<>();


    private int mCheckCounter = 0;

    private String adRequestReason = "";

    //周期任务
    ScheduledFuture<?> mScheduledFuture = null;

    private PromoAdCreativeManager() {
        init();
    }

    /**
     * Built lazily on first call. releasePromoAdCreative sets the instance back to null once the
     * last creative is released, so the next call builds a new manager with an empty map and a
     * new 10 s loop.
     */
    public static PromoAdCreativeManager getInstance() {
        if (null == instance) {
            synchronized (PromoAdCreativeManager.class) {
                if (null == instance) {
                    instance = new PromoAdCreativeManager();
                }
            }
        }
        return instance;
    }

    private void init() {
        mPromoAdCreativeMap = new ConcurrentHashMap<>();
        // 更新结果（是否已安装）
        mLoopRunning = true;
        // Initial delay 0, so the first refresh runs at once on a pool thread, then every 10 000
        // ms; the future is kept so releaseAll can cancel it.
        mScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updateAppInstalledState();
            }
        }, 0, 10 * 1000, TimeUnit.MILLISECONDS);
    }

    public String getAdRequestReason() {
        return adRequestReason;
    }

    public void setAdRequestReason(String adRequestReason) {
        this.adRequestReason = adRequestReason;
    }

    public void lock(String adUnit) {
        if (TextUtils.isEmpty(adUnit)) {
            return;
        }
        mSamePromoAdLock.put(adUnit, true);
    }

    public void unLock(String adUnit) {
        if (TextUtils.isEmpty(adUnit)) {
            return;
        }
        mSamePromoAdLock.put(adUnit, false);
    }

    public boolean isLocked(String adUnit) {
        if (TextUtils.isEmpty(adUnit)) {
            return false;
        }
        // An ad unit that was never locked, or an empty one, reads as unlocked.
        if (mSamePromoAdLock.containsKey(adUnit)) {
            return mSamePromoAdLock.get(adUnit).booleanValue();
        }
        return false;
    }

    public boolean canCancelNewRequestById(String adUnit) {
        PromoAdCreative promoAdCreative = getPromoAdCreativeByKey(adUnit);
        if (null != promoAdCreative) {
            // True only when a creative is stored under this exact key and reports its assets
            // ready; a missing entry gives false.
            return promoAdCreative.isAdAssetsAvailable();
        }
        return false;
    }

    //called every 10s to refresh the installed state of each cached PromoAdCreative.
    private void updateAppInstalledState() {
        if (null != mPromoAdCreativeMap) {
            // Iterating a ConcurrentHashMap key set is weakly consistent, so entries added or
            // removed by other threads during the walk raise no ConcurrentModificationException; a
            // key removed after it was seen makes get return null, hence the null check.
            Set<String> keySets = mPromoAdCreativeMap.keySet();
            for (String key : keySets) {
                PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(key);
                if (null != promoAdCreative) {
                    promoAdCreative.updateAppInstalledState();
                }
            }
        }
    }

    //*************************<DFP VideoNative PromoAd>******************************//

    /**
     * Builds (or reuses) the creative for the ad unit from the given json and stores it under the uuid.
     */
    public synchronized void handlePromoAdCreativeJson(final String uuid, final String adUnit, final String json, final PromoAdStateListener promoAdStateListener) {

        // Only adUnit and json are checked; a null uuid would make the ConcurrentHashMap put below
        // throw NullPointerException.
        if (TextUtils.isEmpty(adUnit) || TextUtils.isEmpty(json)) {
            TLog.e(TAG, "handlePromoAdCreativeJson: parameters contains null object");
            return;
        }

        // The lookup uses the ad unit as key while the store below uses the uuid, so a creative is
        // reused only if one already sits under a key equal to adUnit; the reused object then also
        // ends up under the uuid.
        PromoAdCreative promoAdCreative = getPromoAdCreativeByKey(adUnit);

        if (null == promoAdCreative) {
            promoAdCreative = new PromoAdCreative();
            promoAdCreative.initDataFromJson(uuid, json, adUnit);
        }

        //add state Listener.
        promoAdCreative.addPromoAdStateListener(promoAdStateListener);
        TLog.i(TAG, "handlePromoAdCreativeJson,PromoAdCreative OBJ:" + promoAdCreative.toString());
        // Replaces any creative already stored under this uuid without releasing it.
        mPromoAdCreativeMap.put(uuid, promoAdCreative);
    }

    public void notifyUpdatePromoAdCreativeByKey(String uuidKey) {
        if (null != mPromoAdCreativeMap) {
            // An unknown key does nothing; otherwise change detection is left to the creative.
            PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(uuidKey);
            if (null != promoAdCreative) {
                TLog.i(TAG, "notifyUpdatePromoAdCreativeByKey,PromoAdCreative OBJ:" + promoAdCreative.toString());
                promoAdCreative.checkCurrentPromoAdIsChanged();
            }
        }
    }

    /**
     * @param identify  i.e. UUID
     */
    public void updateCachedData(String identify, DfpCustomPromo promoInfo) {
        if (null != mPromoAdCreativeMap) {
            PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(identify);
            if (null != promoAdCreative) {
                promoAdCreative.updateCachedList(promoInfo);
            }
        }
    }

    public PromoAdCreative getPromoAdCreativeByKey(String key) {
        if (null != mPromoAdCreativeMap) {
            PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(key);
            if (null != promoAdCreative) {
                TLog.i(TAG, "getPromoAdCreativeByKey,PromoAdCreative OBJ:" + promoAdCreative.toString());
                return promoAdCreative;
            }
        }

        return null;
    }

    public DfpCustomPromo getCurrentDfpCustomPromoByKey(String key) {
        if (null != mPromoAdCreativeMap) {
            PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(key);
            if (null != promoAdCreative) {
                return promoAdCreative.getCurrentDfpCustomPromo();
            }
        }

        return null;
    }

    public static void releasePromoAdCreative(String key) {

        if (null != instance) {
            if (null != instance.mPromoAdCreativeMap) {
                // An unknown key skips the release, but the emptiness check below still runs, so
                // the call can still tear down a manager whose registry is already empty.
                PromoAdCreative promoAdCreative = instance.mPromoAdCreativeMap.get(key);
                if (null != promoAdCreative) {
                    // The creative is released first; remove(key, value) then drops the entry only
                    // if it still maps to this same object, so a creative another thread put under
                    // the key meanwhile stays.
                    promoAdCreative.release();
                    //clean it
                    instance.mPromoAdCreativeMap.remove(key, promoAdCreative);
                }

                // Only when no entries remain is the loop stopped, the map cleared and the
                // singleton dropped.
                if (instance.mPromoAdCreativeMap.isEmpty()) {
                    instance.releaseAll();
                    instance = null;
                }
            }
        }
    }

    /**
     * Cancelling with false lets a refresh already running finish instead of interrupting it.
     * Called directly, this leaves the singleton in place with its task stopped, and getInstance
     * does not restart it because init runs only from the constructor.
     */
    public void releaseAll() {
        if (null != mPromoAdCreativeMap) {
            mPromoAdCreativeMap.clear();
        }

        if (mLoopRunning) {
            mLoopRunning = false;
        }

        if (null != mScheduledFuture) {
            mScheduledFuture.cancel(false);
        }
    }

}
