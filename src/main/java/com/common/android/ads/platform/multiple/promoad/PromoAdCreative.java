/*
 * Keeps one ad unit's promo creatives grouped by level, merges a locally cached copy with newly
 * delivered JSON, and preloads each creative's media files to disk. initDataFromJson must run
 * first: it creates the listener list, the level map and the main-thread handler, then
 * loadCreatives parses or merges the data, sorts the levels in ascending order and seeds
 * assetsPreCachedList with creatives that can already be shown. A preload round
 * (setTriggerAndPreload, then updatePreloadAds) runs on a new thread. It fills preloadList
 * starting from the lowest levels and downloads those creatives one after another through
 * downloadCreativeAt and checkNextDownloadTurn. After the last item, pickFromPreCached picks
 * currentCreative at random within the lowest level that has a showable creative, and the
 * listeners are told. Shown creatives are written back through updateCachedList, which serializes
 * cachedCreatives with Gson into a file named by the ads id.
 */
package com.common.android.ads.platform.multiple.promoad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import adsevent.AdsEventToggle;
import com.common.android.InternalInterfaceManager;
import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import creative.PromoCreative;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 负责广告创意的预加载与下载调度。
 * One per ad unit, held by PromoAdCreativeManager; its creatives come from the promo json of the
 * unit's DFP custom-format ad.
 */
public class PromoAdCreative {
    /**
     * Set only from a non-empty id. It is sent as the "ads_id" parameter of every download event.
     */
    private String adsId;
    /**
     * initDataFromJson appends "_id:" and the id to this tag, so log lines from different units
     * can be told apart.
     */
    private String logTag = "PromoAdCreative";
    /**
     * Listeners get onPromoAdAssetDownloaded only while this is non-null. It is set by
     * setTriggerAndPreload, and nothing in this class sets it back to null.
     */
    private String trigger;
    /**
     * Maps a level to its creatives. The values are plain ArrayLists, and fillPreloadList shuffles
     * them in place, so their order changes between rounds.
     */
    private ConcurrentHashMap<Integer, List<PromoCreative>> creativesByRank;//根据广告优先级装广告数据的队列
    /**
     * Assigned from pickFromPreCached at the end of a batch, or straight away when a batch has
     * nothing to download. isAdAssetsAvailable and the retry path read it.
     */
    private PromoCreative currentCreative;//标记当前定义的原生广告数据
    /**
     * Level keys in ascending order, rebuilt by sortRankList. Both the initial pre-cache pass and
     * fillPreloadList walk it front to back, so lower levels are served first.
     */
    private ArrayList<Integer> rankList = null;//排序后的优先级列表
    /**
     * Names both the cache file and the shared-preferences key cacheName + "_TIME" that holds the
     * last fresh-load time.
     */
    private String cacheName;

    /**
     * Built lazily by initGson and used to read and write the cache. Network JSON is parsed with a
     * local Gson instead.
     */
    private Gson gson = null;
    /**
     * Bound to the main looper. release() sets it to null, which is why every sender checks it
     * first.
     */
    private Handler messageHandler;
    /**
     * Created in initDataFromJson, so adding listeners, and every path that loops over them, needs
     * that call to have run.
     */
    private CopyOnWriteArrayList<PromoAdStateListener> listeners;

    // 缓存的广告数据列表
    private CopyOnWriteArrayList<PromoCreative> cachedCreatives = null;
    // 待预加载的广告列表
    private CopyOnWriteArrayList<PromoCreative> preloadList = new CopyOnWriteArrayList<>();

    // 预缓存的当前最新广告数据，不分优先级
    private CopyOnWriteArrayList<PromoCreative> assetsPreCachedList = new CopyOnWriteArrayList<>();
    /**
     * Counts non-immediate saveCacheIfNeeded calls; the sixth call writes the cache and resets the
     * count to zero.
     */
    int refreshCounter = 0;//计数器，到达一定次数时将广告缓存保存到本地

    private boolean isPreloading = false;//是否处于预加载状态

    /**
     * Incremented by the handler for messages 1002, 1003 and 1004. When it reaches batchTotal,
     * both values are reset and batchCallback runs.
     */
    private int batchDownloadCount = 0;//批量下载计数
    private int batchTotal = 0;//批量下载最大总数
    /**
     * Set by startBatchDownload. It is run after the last item of a batch in
     * checkNextDownloadTurn, and by the handler's counting branch.
     */
    private BatchFinishedCallback batchCallback = null;
    /**
     * The first fillPreloadList call aims for 3 creatives and later calls for 1.
     * startBatchDownload clears this flag as soon as a round starts, before any download finishes.
     */
    private boolean isFirstBatch = true;//是否第一次批量下载

    /**
     * fetchPreloadList passes preloadList itself to this callback, so the batch and its finishing
     * callback work on that same shared list.
     */
    private interface PreloadListCallback {
        /**
         * 预加载列表准备完成后回调
         *
         * @param listData 待预加载的列表
         */
        void onListReady(List<PromoCreative> listData);
    }

    /**
     * cached is true only when the file was already on disk, so no network request was made.
     */
    interface DownloadCallback {
        /**
         * 下载回调
         *
         * @param success true 成功，false 失败。注意！：这里的成功是指下载的文件是文件（非空，非脏数据）
         * @param cached true 已经存在的
         */
        void onResult(boolean success, boolean cached);
    }

    /**
     * Run once a batch is finished. The one passed by updatePreloadAds resets the counters and
     * empties preloadList.
     */
    private interface BatchFinishedCallback {
        void onFinished();
    }

    /**
     * Downloads one given creative, or just reports it if it is already downloaded. Results go
     * through onDownloadFinished. On failure that posts 1000 carrying the creative, and the
     * handler sends it back here, so this loops until canRetry() turns false; 1004 is then posted
     * to count it as done. For example, three failed attempts reach the else branch on the fourth
     * call, provided canRetry allows three.
     */
    @Deprecated
    public void handleCreativeDownloaded(PromoCreative creative) {
        if (creative == null) {
            return;
        }
        // Log prefix built from type, level, package and label, so each log line names the
        // creative.
        String prefix = creative.getType() + ": Level-" + creative.getLevel() + ":" + creative.getPackageName() + "[" + creative.getLabel() + "]";
        if (creative.isDownloaded()) {
            TLog.i(logTag, prefix, " 广告资源已经下载。");
            for (PromoAdStateListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                if (trigger != null) {
                    listener.onPromoAdAssetDownloaded(creative);
                }
            }
        } else if (creative.canRetry()) {
            // A single-media creative has one file, its media URL, downloaded on a new thread.
            if (PromoCreative.TYPE_SINGLE_MEDIA.equals(creative.getType())) {
                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    String value = creative.getMediaUrl();
                    downloadAsset(PromoCreative.TYPE_SINGLE_MEDIA, value, new DownloadCallback() {
                        @Override
                        public void onResult(boolean success, boolean cached) {
                            onDownloadFinished(creative, !success);
                        }
                    });
                });
            } else if (PromoCreative.TYPE_DUAL_MEDIA.equals(creative.getType())) {
                // The dual-media branch is not wrapped in runOnNewSubThread, so downloadAsset
                // starts on the caller's thread, which is the main thread when the handler calls
                // this method.
                String extraUrl = creative.getExtraMediaUrl();
                String mediaUrl = creative.getMediaUrl();
                downloadAsset(PromoCreative.TYPE_DUAL_MEDIA, extraUrl, new DownloadCallback() {
                    @Override
                    public void onResult(boolean success, boolean cached) {
                        downloadAsset(PromoCreative.TYPE_DUAL_MEDIA, mediaUrl, new DownloadCallback() {
                            @Override
                            public void onResult(boolean secondSuccess, boolean secondCached) {
                                // Counts as success if either file is present. For example, extra
                                // media failing but media succeeding gives isFailed false.
                                onDownloadFinished(creative, !(success || secondSuccess));
                            }
                        });
                    }
                });
            } else {
                // Any other type downloads its asset URL and then its extra asset URL, both logged
                // under the TYPE_VITIAL channel.
                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    String extraUrl = creative.getExtraAssetUrl();
                    String assetUrl = creative.getAssetUrl();
                    downloadAsset(PromoCreative.TYPE_VITIAL, assetUrl, new DownloadCallback() {
                        @Override
                        public void onResult(boolean success, boolean cached) {
                            downloadAsset(PromoCreative.TYPE_VITIAL, extraUrl, new DownloadCallback() {
                                @Override
                                public void onResult(boolean secondSuccess, boolean secondCached) {
                                    onDownloadFinished(creative, !(success || secondSuccess));
                                }
                            });
                        }
                    });
                });
            }
        } else {
            TLog.e(logTag, prefix, " 广告资源下载重试次数已经超过3次。return");
            // 1004 goes to the handler's counting branch, so a creative that gives up still counts
            // toward batchTotal.
            if (messageHandler != null) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 1004;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Same flow as handleCreativeDownloaded, but for currentCreative. Results go to onRetryResult,
     * which on failure posts 1000 with no creative, and the handler sends that back here. Once
     * retries run out, a whole new preload round is started with the current trigger instead of
     * counting a failure.
     */
    @Deprecated
    public void processCurrentCreative() {
        if (currentCreative == null) {
            return;
        }
        String prefix = currentCreative.getType() + ": Level-" + currentCreative.getLevel() + ":" + currentCreative.getPackageName() + "[" + currentCreative.getLabel() + "]";
        if (currentCreative.isDownloaded()) {
            TLog.i(logTag, prefix, " 广告资源已经下载。");
            for (PromoAdStateListener listen : listeners) {
                if (listen == null) {
                    continue;
                }
                if (trigger != null) {
                    listen.onPromoAdAssetDownloaded(currentCreative);
                }
            }
        } else if (currentCreative.canRetry()) {
            if (PromoCreative.TYPE_SINGLE_MEDIA.equals(currentCreative.getType())) {
                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    // The field is read when the lambda runs, so if a new pick replaced
                    // currentCreative in the meantime, the new creative is the one downloaded.
                    String mediaUrl = currentCreative.getMediaUrl();
                    downloadAsset(PromoCreative.TYPE_SINGLE_MEDIA, mediaUrl, new DownloadCallback() {
                        @Override
                        public void onResult(boolean success, boolean cached) {
                            onRetryResult(!success);
                        }
                    });
                });
            } else if (PromoCreative.TYPE_DUAL_MEDIA.equals(currentCreative.getType())) {
                String extraUrl = currentCreative.getExtraMediaUrl();
                String mediaUrl = currentCreative.getMediaUrl();
                downloadAsset(PromoCreative.TYPE_DUAL_MEDIA, extraUrl, new DownloadCallback() {
                    @Override
                    public void onResult(boolean success, boolean cached) {
                        downloadAsset(PromoCreative.TYPE_DUAL_MEDIA, mediaUrl, new DownloadCallback() {
                            @Override
                            public void onResult(boolean secondSuccess, boolean secondCached) {
                                boolean isFailed = !(success || secondSuccess);
                                onRetryResult(isFailed);
                            }
                        });
                    }
                });
            } else {
                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    String extraUrl = currentCreative.getExtraAssetUrl();
                    String assetUrl = currentCreative.getAssetUrl();
                    downloadAsset(PromoCreative.TYPE_VITIAL, assetUrl, new DownloadCallback() {
                        @Override
                        public void onResult(boolean success, boolean cached) {
                            downloadAsset(PromoCreative.TYPE_VITIAL, extraUrl, new DownloadCallback() {
                                @Override
                                public void onResult(boolean secondSuccess, boolean secondCached) {
                                    boolean isFailed = !(success || secondSuccess);
                                    onRetryResult(isFailed);
                                }
                            });
                        }
                    });
                });
            }
        } else {
            TLog.e(logTag, prefix, " 广告资源下载重试次数已经超过3次。return");
            // Starts a fresh round of fill, download and pick, which may move on to a different
            // creative.
            setTriggerAndPreload(trigger);
        }
    }

    /**
     * Null is ignored and duplicates are dropped by equals, so one listener is never told twice.
     */
    public void addPromoAdStateListener(PromoAdStateListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Empty json returns before anything is created, so listeners, the level map and the handler
     * stay null until a call with data. A second call keeps the existing listeners and adds to the
     * existing level map rather than replacing it.
     */
    public void initDataFromJson(String pos, String json, String adsID) {

        if (TextUtils.isEmpty(json)) {
            return;
        }

        // An empty id keeps the previous adsId and cacheName.
        if (!TextUtils.isEmpty(adsID)) {
            adsId = adsID;
        }

        if (!TextUtils.isEmpty(adsID)) {
            cacheName = adsID;
        }


        // 内部标识 Tag 呼叫时赋予识别 ID
        logTag += "_id:" + adsID;


        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        if (creativesByRank == null) {
            creativesByRank = new ConcurrentHashMap<>();
        }
        if (rankList == null) {
            rankList = new ArrayList<>();
        }

        // The handler is created only when missing, so a call after release() builds a new one.
        initHandler();

        // Reads the JSON that saveCachedCreatives last wrote under the same cacheName.
        String cachePromo = BaseInternalManager.getLocalValueFromFile(cacheName);

        loadCreatives(cachePromo, json, pos);
    }

    /**
     * Routes worker-thread results onto the main looper. Codes 1005 and 1002 pass the creative in
     * msg.obj to handleCreativeDownloaded, 1000 retries, and 1003/1004 only count progress.
     */
    private void initHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1005://批量预加载
                            TLog.i(logTag, "-------MSG_BATCH_PRELOAD-------");
                            handleCreativeDownloaded((PromoCreative) msg.obj);
                            break;
                        case 1000://当前广告重试下载
                            // A creative sent along is retried itself, else the current one.
                            if (msg.obj instanceof PromoCreative) {
                                handleCreativeDownloaded((PromoCreative) msg.obj);
                            } else {
                                processCurrentCreative();
                            }
                            break;
                        case 1002:
                            handleCreativeDownloaded((PromoCreative) msg.obj);
                            // 继续执行下面的计数逻辑
                        case 1003://单个下载成功
                        case 1004://单个下载失败
                            // Counts finished items. For example, with batchTotal 3 the third
                            // message resets both counters and runs batchCallback. With batchTotal
                            // 0, the first message already meets the limit.
                            batchDownloadCount++;
                            if (batchDownloadCount >= batchTotal) {
                                batchDownloadCount = 0;
                                batchTotal = 0;
                                if (batchCallback != null) {
                                    batchCallback.onFinished();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Drops pending retry and count messages. Afterwards nothing can be posted, because every
     * sender skips a null handler.
     */
    public void release() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
    }

    /**
     * 合并本地缓存与新下发的广告数据，并按优先级归类
     */
    private void loadCreatives(String cachePromo, String json, String position) {
        // Two paths. A cache that is still fresh and non-empty is merged with the network data.
        // Otherwise the network JSON alone rebuilds the levels and the cache, and the load time is
        // stamped.
        if (!isCacheExpired() && !TextUtils.isEmpty(cachePromo)) {//在有效期内
            //合并广告数据
            if (!TextUtils.isEmpty(cachePromo)) {
                TLog.i(logTag, "数据在24小时有效期内，开始相关处理逻辑---->>>");
                // local holds the creatives from the cache file; netData holds the usable
                // creatives from the new JSON.
                CopyOnWriteArrayList<PromoCreative> local = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList<PromoCreative> netData = new CopyOnWriteArrayList<>();
                if (cachedCreatives == null) {
                    cachedCreatives = new CopyOnWriteArrayList<>();
                }

                CachedCreativeData cache = null;
                //先处理cache中的数据到集合中
                try {
                    initGson();
                    // A parse failure is only logged, which leaves cache null and local empty.
                    cache = gson.fromJson(cachePromo, CachedCreativeData.class);
                    if (cache != null) {
                        local.addAll(cache.cachedDfpCustomPromoList);
                    }
                } catch (Exception e) {
                    TLog.e(logTag, e.getMessage());
                }
                //处理网络数据，添加到netData List中
                try {
                    JsonParser parser = new JsonParser();  //创建JSON解析器
                    JsonArray array = parser.parse(json).getAsJsonArray();
                    Gson gson = new Gson();
                    List<PromoCreative> tempList = new ArrayList<>();
                    for (JsonElement obj : array) {
                        PromoCreative dfpCreative = gson.fromJson(obj, PromoCreative.class);
                        // The host app's own package is never promoted or preloaded.
                        boolean isSelf = isSelfPackage(dfpCreative.getPackageName());
                        if (isSelf) {//不预加载自家app
                            continue;
                        }
                        // The installed flag is refreshed on each parse, because it decides
                        // whether a creative can be shown.
                        boolean appInstalled = InternalInterfaceManager.getInstance().checkAppInstalled(dfpCreative.getPackageName());
                        dfpCreative.setAppInstalled(appInstalled);
                        // Duplicates within one response are dropped by equals before the keys are
                        // compared.
                        if (!tempList.contains(dfpCreative)) {
                            tempList.add(dfpCreative);
                        }
                    }
                    netData.addAll(tempList);
                } catch (Exception e) {
                    TLog.e(logTag, e.getMessage());
                    // Unreadable network data changes nothing: the cache is kept as it is.
                    netData.addAll(local);
                }

                //检查netData是否更新，如果有变更，就直接覆盖新的
                List<String> localKeys = creativeKeys(local);
                List<String> netKeys = creativeKeys(netData);
                boolean needUpdateJson = false;

                // The mixed key is the MD5 of the uuids joined in list order, so even a reorder
                // counts as a change. For example, local [a,b] and net [b,a] give different keys
                // and take the merge path.
                String oldmixedKey = computeMixedKey(localKeys);
                TLog.i(logTag, "oldMixedKey:", oldmixedKey);
                String newMixedKey = computeMixedKey(netKeys);
                TLog.i(logTag, "newMixedKey:", newMixedKey);
                if (!TextUtils.isEmpty(oldmixedKey) && !TextUtils.isEmpty(newMixedKey)) {

                    if (!oldmixedKey.equals(newMixedKey)) {//广告素材有更新，走该流程。
                        // For example, local [a,b,c] and net [c,d,a] give common [a,c] and merged
                        // [a,c,d]. b is dropped, and a and c come from the local copies, so their
                        // stored state carries over, while d comes from the network.
                        List<String> commonKeyList = intersect(localKeys, netKeys);//先计算交集
                        List<String> mergedKeys = unionKeys(commonKeyList, netKeys);//将交集和最新的网络数据merge一下.
                        if (mergedKeys != null && !mergedKeys.isEmpty()) {
                            for (String key : mergedKeys) {
                                PromoCreative creat = findCreativeByKey(local, key);
                                if (creat == null) {
                                    creat = findCreativeByKey(netData, key);
                                }
                                if (creat != null) {
                                    cachedCreatives.add(creat);//将决策出来的最新结果填充到cachedCreatives
                                }
                            }
                        }
                        needUpdateJson = true;
                    }

                    // Unchanged data reuses the cached objects as they are, so counters saved with
                    // them are kept.
                    if (!needUpdateJson) {//[如果不需要更新]说明数据没有变更,直接使用缓存的数据填充到cachedCreatives中
                        cachedCreatives.addAll(cache.cachedDfpCustomPromoList);
                    }

                    // Classifies the chosen creatives by level and refreshes each one's installed
                    // flag first.
                    for (int i = 0; i < cachedCreatives.size(); i++) {
                        PromoCreative cre = cachedCreatives.get(i);
                        if (cre != null) {
                            boolean appInstalled = InternalInterfaceManager.getInstance().checkAppInstalled(cre.getPackageName());
                            cre.setAppInstalled(appInstalled);

                            // Gets or creates the level's list. put is needed because a newly
                            // created list is not yet in the map.
                            List<PromoCreative> listByRank = creativesByRank.get(cre.getLevel());
                            if (listByRank == null) {
                                listByRank = new ArrayList<>();
                            }

                            if (!listByRank.contains(cre)) {
                                listByRank.add(cre);
                            }
                            creativesByRank.put(cre.getLevel(), listByRank);
                        }
                    }

                    // Only changed data is rewritten. The time stamp is not renewed here, so the
                    // 24-hour window still counts from the last full load.
                    if (needUpdateJson){
                        TLog.i(logTag, "To Update CacheJson");
                        saveCachedCreatives();
                    }
                }

            }
        } else {//超过有效期或没有缓存
            // Expired or no cache: the network list replaces the cache. The level map is not
            // cleared, so levels already filled by an earlier call keep their creatives.
            TLog.i(logTag, position, "--> new data:", json);
            long startTime = System.currentTimeMillis();
            try {
                JsonParser parser = new JsonParser();  //创建JSON解析器
                JsonArray array = parser.parse(json).getAsJsonArray();
                Gson gson = new Gson();
                // Reset so the logged cost covers only the loop over the array.
                startTime = System.currentTimeMillis();
                for (JsonElement obj : array) {
                    PromoCreative dfpCreative = gson.fromJson(obj, PromoCreative.class);

                    boolean isSelf = isSelfPackage(dfpCreative.getPackageName());
                    if (isSelf) {//不预加载自家app
                        continue;
                    }
                    boolean appInstalled = InternalInterfaceManager.getInstance().checkAppInstalled(dfpCreative.getPackageName());
                    dfpCreative.setAppInstalled(appInstalled);
                    // Same get-or-create-then-put pattern as the merge path, keyed by the
                    // creative's level.
                    List<PromoCreative> tempList = creativesByRank.get(dfpCreative.getLevel());
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    if (!tempList.contains(dfpCreative)) {
                        tempList.add(dfpCreative);
                    }
                    creativesByRank.put(dfpCreative.getLevel(), tempList);

                    if (cachedCreatives == null) {
                        cachedCreatives = new CopyOnWriteArrayList<>();
                    }

                    // cachedCreatives gets each new creative once, by equals, and becomes the
                    // content of the cache file.
                    if (!cachedCreatives.contains(dfpCreative)) {
                        cachedCreatives.add(dfpCreative);
                    }
                }

                long endTime = System.currentTimeMillis();
                TLog.i(logTag, "Promo ads json, parse json (loop json array) total cost:", endTime - startTime, " ms");

                long saveStartTime = System.currentTimeMillis();
                // The time is stamped before the save, so the next load within 24 hours takes the
                // merge path against this data.
                saveUpdateTime();
                saveCachedCreatives();

                long saveEndTime = System.currentTimeMillis();
                TLog.i(logTag, "Promo ads json, save json cost:", saveEndTime - saveStartTime, " ms");
            } catch (Exception e) {
                // A failure part-way keeps the creatives added so far, but skips the time stamp
                // and the save.
                TLog.e(logTag, e.getMessage());
            }
        }
        TLog.i(logTag, "mDfpCustomPromoMap size = ", creativesByRank.size());
        // Both paths end here: the levels are sorted before the pre-cache pass, because that pass
        // walks rankList in order.
        sortRankList();
        initAssetsPreCachedList();//预加载逻辑
    }

    /**
     * 查看自促cache的时间是否在24小时之外
     */
    public boolean isCacheExpired() {
        // With no stored time this returns false; a load without a cache file still takes the
        // fresh path.
        String lastAdsTime = BaseInternalManager.getLocalValueFromSP(cacheName + "_TIME");
        if (!TextUtils.isEmpty(lastAdsTime)) {
            // Long.parseLong throws NumberFormatException on a non-numeric value, and this method
            // does not catch it.
            long lastTime = Long.parseLong(lastAdsTime);
            long now = System.currentTimeMillis();
            // Integer division floors the result. For example, 23 h 59 min gives 23, so the cache
            // is still fresh; exactly 24 h gives 24 and the cache is expired.
            long delta = (now - lastTime) / 1000 / 3600; // 换算为小时
            TLog.i(logTag, "check expired: delta =  ", delta, " hour(s)");
            if (delta >= 24) {
                return true;
            }
        }
        return false;
    }

    //保存请求数据的最后时间
    public void saveUpdateTime() {
        // Milliseconds since the epoch, stored as text; isCacheExpired parses it back.
        BaseInternalManager.saveLocalValueToSP(cacheName + "_TIME", "" + System.currentTimeMillis());
    }

    //将优先级由小到大排序
    private void sortRankList() {
        // Rebuilds rankList from the map keys in ascending order. For example, keys {3,1,2} give
        // [1,2,3].
        if (creativesByRank == null) {
            return;
        }
        Set<Integer> keys = creativesByRank.keySet();
        rankList = new ArrayList<>(keys);
        Collections.sort(rankList, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return a > b ? 1 : -1;
            }
        });
    }

    /**
     * Adds every creative that is already showable, lowest level first, skipping any that isSameAs
     * an entry already present. It only appends and never removes.
     */
    private void initAssetsPreCachedList() {
        if (creativesByRank == null) {
            return;
        }
        for (int i = 0; i < rankList.size(); i++) {
            int rankKey = rankList.get(i);
            List<PromoCreative> list = creativesByRank.get(rankKey);
            if (list != null) {
                for (int index = 0; index < list.size(); index++) {
                    PromoCreative creative = list.get(index);
                    if (creative == null) {
                        continue;
                    }
                    if (creative.isAvailableForShow() && !containsCreative(assetsPreCachedList, creative)) {
                        assetsPreCachedList.add(creative);
                    }
                }
            }
        }

        if (assetsPreCachedList != null) {
            TLog.e(logTag, "initAssetsPreCachedList: size = ", assetsPreCachedList.size());
        }
    }

    /**
     * Groups the pre-cached creatives by level into a fresh map. Then, lowest level first, it
     * tries pickRandomAvailable on each group; the first hit is returned after onPromoAdChanged
     * reaches every listener. It returns null when the pre-cache is empty or no creative is
     * available.
     */
    public PromoCreative pickFromPreCached(String msg) {
        TLog.e(logTag, "[[XKM]]>>>pickAvailableFromPreCachedAdsList:", msg);
        if (assetsPreCachedList.isEmpty()) {
            return null;
        }
        ConcurrentHashMap<Integer, List<PromoCreative>> clientPromotionMap = new ConcurrentHashMap<>();
        for (int i = 0; i < assetsPreCachedList.size(); i++) {
            PromoCreative creative = assetsPreCachedList.get(i);
            TLog.i(logTag, "[[XKM]]>>>mAssetsPreCachedList item = ", creative);
            // getLevel() is boxed here. This assumes no null entries, since the pre-cache list
            // never receives null.
            Integer rankIndex = creative.getLevel();
            if (!clientPromotionMap.containsKey(rankIndex)) {
                List<PromoCreative> list = new ArrayList<>();
                list.add(creative);
                clientPromotionMap.put(rankIndex, list);
            } else {
                List<PromoCreative> list = clientPromotionMap.get(rankIndex);
                assert list != null;//只能在debug包有效
                list.add(creative);
            }
        }

        if (clientPromotionMap.isEmpty()) {
            return null;
        }
        // Copies the keys, because a ConcurrentHashMap key set has no order to rely on.
        List<Integer> mapKeys = new ArrayList<>(clientPromotionMap.keySet());

        Collections.sort(mapKeys, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return a > b ? 1 : -1;
            }
        });

        for (int i = 0; i < mapKeys.size(); i++) {
            int key = mapKeys.get(i);
            TLog.e(logTag, "[[XKM]]>>>pickAvailableFromPreCachedAdsList,mapKeys size = ", mapKeys.size(), ",current key = ", key);
            List<PromoCreative> tempList = clientPromotionMap.get(key);
            if (tempList != null) {
                // pickRandomAvailable removes unavailable creatives only from this temporary
                // group, never from assetsPreCachedList.
                PromoCreative creative = pickRandomAvailable(tempList);
                if (creative != null) {
                    // Every listener is told about the pick.
                    for (PromoAdStateListener listener : listeners) {
                        if (listener != null) {
                            listener.onPromoAdChanged(creative);
                        }
                    }
                    return creative;
                }
            }
        }
        return null;
    }

    /**
     * 批量预加载批量下载
     */
    public void startBatchDownload(List<PromoCreative> promoCreatives, BatchFinishedCallback callback) {
        // Items download one at a time: index 0 starts here, and checkNextDownloadTurn starts each
        // following index when the one before it finishes.
        batchDownloadCount = 0;//计数复位
        batchCallback = callback;
        if (!promoCreatives.isEmpty()) {
            TLog.i(logTag, "[[XKM]]>>>Batch to download ", promoCreatives.size(), " objects");
            int i = 0;//开始下载第一个广告
            downloadCreativeAt(promoCreatives, i);
        } else {
            // An empty list means nothing needs fetching, so the pick is made now. Listeners hear
            // about it only if the chosen creative is showable.
            TLog.w(logTag, "[[XKM]]>>>Batch to download is not need! mPreloadList size = ", promoCreatives.size());
            currentCreative = pickFromPreCached("Batch to download is not need");
            if (currentCreative != null) {
                if (currentCreative.isAvailableForShow()) {
                    TLog.w(logTag, "[[XKM]]>>>Batch to download is not need!mCurrentDfpCustomPromo != null");
                    for (PromoAdStateListener listener : listeners) {
                        if (listener != null) {
                            // onPromoAdAssetDownloaded depends on trigger; onPromoAdUpdated is
                            // sent regardless.
                            if (trigger != null) {
                                listener.onPromoAdAssetDownloaded(currentCreative);
                            }
                        }

                        if (listener != null) {
                            listener.onPromoAdUpdated(currentCreative);
                        }
                    }
                }
            }
        }
        // Cleared even though downloads are still running asynchronously, so any later
        // fillPreloadList aims for one creative.
        isFirstBatch = false;
    }

    public void downloadCreativeAt(List<PromoCreative> promoCreatives, int index) {
        // index must be inside the list, or get throws. A null entry returns without any callback,
        // so no later item downloads and no pick is made in this round.
        PromoCreative creative = promoCreatives.get(index);
        if (creative == null) {
            return;
        }
        if (PromoCreative.TYPE_SINGLE_MEDIA.equals(creative.getType())) {
            TLog.i(logTag, "[[XKM]]>>>Call runOnCurrentSubThread: fuck thread = ", Thread.currentThread().getName());
            // The download is started from a new thread. Its outcome moves the chain on whether it
            // succeeds or fails.
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                String value = creative.getMediaUrl();
                downloadAsset(PromoCreative.TYPE_SINGLE_MEDIA, value, new DownloadCallback() {
                    @Override
                    public void onResult(boolean success, boolean cached) {
                        checkNextDownloadTurn(promoCreatives, index, success);
                    }
                });
            });
        } else if (PromoCreative.TYPE_DUAL_MEDIA.equals(creative.getType())) {
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                String extraUrl = creative.getExtraMediaUrl();
                String mediaUrl = creative.getMediaUrl();
                TLog.i(logTag, "[[XKM]]>>>Call runOnCurrentSubThread: fuck2 thread = ", Thread.currentThread().getName());
                downloadAsset(PromoCreative.TYPE_DUAL_MEDIA, extraUrl, new DownloadCallback() {
                    @Override
                    public void onResult(boolean success, boolean cached) {
                        downloadAsset(PromoCreative.TYPE_DUAL_MEDIA, mediaUrl, new DownloadCallback() {
                            @Override
                            public void onResult(boolean secondSuccess, boolean secondCached) {
                                // A dual-media creative counts as preloaded if either of its two
                                // files is on disk.
                                checkNextDownloadTurn(promoCreatives, index, success || secondSuccess);
                            }
                        });
                    }
                });
            });
        } else {
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                String extraUrl = creative.getExtraAssetUrl();
                String assetUrl = creative.getAssetUrl();
                downloadAsset(PromoCreative.TYPE_VITIAL, assetUrl, new DownloadCallback() {
                    @Override
                    public void onResult(boolean success, boolean cached) {
                        downloadAsset(PromoCreative.TYPE_VITIAL, extraUrl, new DownloadCallback() {
                            @Override
                            public void onResult(boolean secondSuccess, boolean secondCached) {
                                // Same either-file rule for the asset and extra asset pair.
                                checkNextDownloadTurn(promoCreatives, index, success || secondSuccess);
                            }
                        });
                    }
                });
            });
        }
    }

    @Deprecated
    private void onRetryResult(boolean isFailed) {
        if (currentCreative == null) {
            return;
        }
        String prefix = currentCreative.getType() + ": Level-" + currentCreative.getLevel() + ":" + currentCreative.getPackageName() + "[" + currentCreative.getLabel() + "]";
        if (isFailed) {
            // The count goes up before 1000 is posted, so processCurrentCreative sees the new
            // value in canRetry. Posting 1000 without obj sends it back to processCurrentCreative.
            currentCreative.increaseRetryCount();
            currentCreative.setDownloaded(false);
            if (messageHandler != null) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 1000;
                messageHandler.sendMessage(msg);
            }
            TLog.i(logTag, prefix, " 广告资源下载失败，重试:" + currentCreative.getRetryCount());
            return;
        }
        int count = currentCreative.getRetryCount();
        // For example, a success after two failed attempts logs the second-retry message;
        // getRetryCount() of 0 logs a first-attempt success.
        String result = count == 0 ? " --->>广告资源在第1次请求下载成功。" : (" --->>广告资源在第" + count + "次重试请求下载成功。");
        String logInfo = prefix + result;
        TLog.i(logTag, logInfo);
        currentCreative.setDownloaded(true);
        if (currentCreative != null) {
            for (PromoAdStateListener listener : listeners) {
                TLog.w(logTag, "PromoAdStateListener ,mTrigger : ", trigger + ", listener =" + listener);
                if (listener == null) {
                    continue;
                }
                if (trigger != null) {
                    listener.onPromoAdAssetDownloaded(currentCreative);
                }
            }
        }
    }

    @Deprecated
    private void onDownloadFinished(PromoCreative creative, boolean isFailed) {
        if (creative == null) {
            return;
        }
        String prefix = creative.getType() + ": Level-" + creative.getLevel() + ":" + creative.getPackageName() + "[" + creative.getLabel() + "]";
        if (isFailed) {
            creative.increaseRetryCount();
            creative.setDownloaded(false);
            if (messageHandler != null) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 1000;
                msg.obj = creative;
                messageHandler.sendMessage(msg);
            }
            TLog.i(logTag, prefix, " 广告资源下载失败，重试:" + creative.getRetryCount());
        } else {
            int count = creative.getRetryCount();
            String result = count == 0 ? " --->>广告资源在第1次请求下载成功。" : (" --->>广告资源在第" + count + "次重试请求下载成功。");
            String logInfo = prefix + result;
            TLog.i(logTag, logInfo);
            if (messageHandler != null) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 1003;
                msg.obj = creative;
                messageHandler.sendMessage(msg);
            }
            // Marked downloaded after 1003 is queued; the handler only counts, so it does not
            // depend on this flag.
            creative.setDownloaded(true);
            for (PromoAdStateListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                if (trigger != null) {
                    listener.onPromoAdAssetDownloaded(creative);
                }
            }
        }
    }

    /**
     * Runs on the downloader's callback thread. Each result moves the chain on, but only a success
     * marks the creative downloaded and adds it to the pre-cache. A failed item is not retried
     * here.
     */
    private void checkNextDownloadTurn(List<PromoCreative> list, int index, boolean success) {
        if (list == null || list.isEmpty() || list.size() <= index) {
            TLog.d(logTag, "[[XKM]]>>>checkNextDownloadTurn:return------1 ");
            return;
        }
        PromoCreative creative = list.get(index);
        if (creative == null) {
            TLog.d(logTag, "[[XKM]]>>>checkNextDownloadTurn:return----2 ");
            return;
        }
        if (success) {
            creative.setDownloaded(true);
            if (!containsCreative(assetsPreCachedList, creative)) {
                assetsPreCachedList.add(creative);
            }
        }

        // For example, with 3 items, indexes 0 and 1 start the next download and index 2 finishes
        // the round.
        if (index == (list.size() - 1)) {
            if (batchCallback != null) {
                // The callback from updatePreloadAds clears preloadList, which is this same list.
                // Nothing below reads it again.
                batchCallback.onFinished();
            }
            // Picks from the pre-cache, which now includes this batch's successes, so a newly
            // preloaded creative can become current.
            currentCreative = pickFromPreCached("Batch pre load");
            if (currentCreative != null) {
                for (PromoAdStateListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onPromoAdUpdated(currentCreative);

                    if (trigger != null) {
                        listener.onPromoAdAssetDownloaded(currentCreative);
                    }
                }
            }
        } else {
            ++index;
            downloadCreativeAt(list, index);
        }
    }

    /**
     * @return 预加载列表是否已填满
     */
    private boolean fillPreloadList() {
        // The first round fetches up to three creatives; later rounds top up one at a time.
        int targetCount;
        if (isFirstBatch) {
            targetCount = 3;
        } else {
            targetCount = 1;
        }
        if (creativesByRank == null) {
            return false;
        }

        // Walks levels from lowest up. Shuffling a level with more than one creative changes which
        // of its creatives get preloaded first.
        for (int index = 0; index < rankList.size(); index++) {
            int rank = rankList.get(index);
            TLog.e(logTag, "[[XKM]]>>>preparePreloadList: rank = ", rank, ",mRankList size =", rankList.size(), ", index in mRankList = ", index);
            List<PromoCreative> rankItemList = creativesByRank.get(rank);
            if (rankItemList != null) {
                TLog.e(logTag, "[[XKM]]>>>preparePreloadList: rankItemList size =", rankItemList.size());
                if (rankItemList.size() > 1) {//如果一个level中广告数量大于1，那就随机
                    Collections.shuffle(rankItemList);
                }
                if (preloadList == null) {
                    preloadList = new CopyOnWriteArrayList<>();
                }
                for (int i = 0; i < rankItemList.size(); i++) {
                    // Checked before each candidate, so this call never grows the list past
                    // targetCount. Entries left from an unfinished earlier round count toward the
                    // target.
                    if (preloadList.size() >= targetCount) {
                        return true;
                    }
                    PromoCreative creative = rankItemList.get(i);
                    if (creative == null) {
                        continue;
                    }
                    boolean isInList = containsCreative(assetsPreCachedList, creative);
                    // Only creatives that still need files and are not already in the pre-cache
                    // are queued.
                    if (creative.needsPreload() && !isInList) {
                        TLog.d(logTag, "[[XKM]]>>>preparePreloadList:mAssetsPreCachedList size = ", assetsPreCachedList.size(), ", contains: ", creative, "? ", isInList);
                        TLog.d(logTag, "[[XKM]]>>>preparePreloadList:Insert to List: ", creative, ", from rank ", rank);
                        preloadList.add(creative);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches by isSameAs, not equals, and assumes the list holds no null entries.
     */
    private boolean containsCreative(List<PromoCreative> list, PromoCreative creative) {
        for (int i = 0; i < list.size(); i++) {
            PromoCreative used = list.get(i);
            if (creative == null) {
                continue;
            }
            if (used.isSameAs(creative)) {
                return true;
            }
        }
        return false;
    }

    private void fetchPreloadList(PreloadListCallback callback) {
        // The return value is not used; the callback always receives whatever the list holds.
        fillPreloadList();
        if (callback != null) {
            callback.onListReady(preloadList);
        }
    }

    /**
     * 下载广告素材，回调中第二个 boolean 表示文件是否原本就已缓存
     */
    private synchronized void downloadAsset(String adChannel, String url, DownloadCallback callback) {
        // With no application context this returns without calling the callback. A chained second
        // download, or the next batch step waiting on it, is then not started. An empty URL
        // reports a failed download, so the chain goes on.
        if (CustomActivityManager.getInstance().getApplicationContext() == null) {
            return;
        }
        // Files live directly under APP_FILES_DIR.
        String dataPath = BaseInternalManager.APP_FILES_DIR.getAbsolutePath();
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onResult(false, false);
            }
            return;
        }
        /*
        step 1- via name of the file to check to download or not.
         */
        String hashName = MD5Util.getValueEncodeByMD5(url);
        // The local name is the URL's MD5 hash plus its extension. Two creatives sharing a URL
        // share one file, so the second finds it cached.
        String suffix = AppUtils.getFileExtFromUrl(url);
        String name = hashName + suffix;
        String path = dataPath + File.separator + name;
        File file = new File(path);

        // A zero-length file is deleted so it is downloaded again, instead of being taken as
        // cached.
        if (file.exists() && file.length() == 0) {
            Log.e(logTag, "File is empty, deleted");
            file.delete();
        }

        // Used only in event parameters.
        final String fileName = AppUtils.getFileNameFromUrl(url);

        // 1 = png/jpg/jpeg, 2 = mp4, 3 = gif, -1 = anything else. Type -1 skips both the image
        // check and the success event.
        final int fileType = getMediaType(url);


        // An existing file returns success with cached true at once: no request and no events.
        if (file.exists()) {//A. 本地文件中已经存在时的处理。
            if (callback != null) {
                callback.onResult(true, true);
            }
        } else {//B. 不存在时，从云端下载。
            /*
            step 2- start to download
             */
            TLog.d(logTag, "File downloading,url:", url);
            final long startTime = System.currentTimeMillis();
            // PRDownloader works asynchronously, so this method returns once the download is
            // started. synchronized covers only this setup, and the callback arrives later from
            // the download listener.
            PRDownloader.download(url, dataPath, name).build().start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {

                    switch (fileType) {
                        case 1: {//图片

                            // Only images are decoded to check them. A file that fails the check
                            // is deleted, so it is not taken as cached later, and reports failure.
                            boolean isValid = Utils.isValidBitmap(path);
                            if (!isValid) {
                                file.delete();
                                if (callback != null) {
                                    callback.onResult(false, false);
                                }
                                return;
                            }
                            Bundle params = new Bundle();
                            params.putString("ads_id", adsId);
                            params.putString("image_name", fileName);
                            long endTime = System.currentTimeMillis();
                            // Seconds as a float. For example, 1500 ms gives "1.5".
                            params.putString("download_time", "" + (((float) (endTime - startTime)) / 1000));

                            // The image event name depends on the channel the caller passed.
                            String eventName = PromoCreative.TYPE_VITIAL.equals(adChannel) ? "moki_vitial_image_download_success" : "moki_banner_image_download_success";
                            AdsEventToggle.logEvent(eventName, params);

                        }
                        break;
                        case 2: {//视频
                            Bundle params = new Bundle();
                            params.putString("ads_id", adsId);
                            params.putString("video_name", fileName);
                            long endTime = System.currentTimeMillis();
                            // Whole seconds from truncated values. For example, a start at 10.9 s
                            // and an end at 12.1 s gives 12 - 10 = 2.
                            params.putString("download_time", "" + ((endTime / 1000) - (startTime / 1000)));

                            AdsEventToggle.logEvent("moki_vitial_video_download_success", params);
                        }
                        break;
                        case 3: {//gif
                            Bundle params = new Bundle();
                            params.putString("ads_id", adsId);
                            params.putString("image_name", fileName);
                            long endTime = System.currentTimeMillis();
                            params.putString("download_time", "" + (((float) (endTime - startTime)) / 1000));

                            AdsEventToggle.logEvent("moki_banner_gif_download_success", params);
                        }
                        break;
                    }
                    TLog.d(logTag, "file is downloaded,url:", url);
                    if (callback != null) {
                        callback.onResult(true, false);
                    }
                }

                @Override
                public void onError(com.downloader.Error error) {
                    // Any download error reports failure, and the caller moves on or retries
                    // according to its own path.
                    if (callback != null) {
                        callback.onResult(false, false);
                    }
                }
            });

            // The start event is logged right after the download is queued. Its name depends on
            // both the file type and the channel.
            Bundle startParams = new Bundle();
            startParams.putString("ads_id", adsId);
            String eventName = "";
            switch (fileType) {
                case 1: {
                    startParams.putString("image_name", fileName);

                    eventName = PromoCreative.TYPE_VITIAL.equals(adChannel) ? "moki_vitial_image_download_start" : "moki_banner_image_download_start";
                }
                break;
                case 2: {
                    startParams.putString("video_name", fileName);

                    eventName = PromoCreative.TYPE_VITIAL.equals(adChannel) ? "moki_vitial_video_download_start" : "";
                }
                break;
                case 3: {
                    startParams.putString("image_name", fileName);

                    eventName = PromoCreative.TYPE_VITIAL.equals(adChannel) ? "" : "moki_banner_gif_download_start";
                }
                break;
            }
            AdsEventToggle.logEvent(eventName, startParams);
        }
    }

    /**
     * Returns false when there is no context or no package name, so such creatives are kept.
     */
    private boolean isSelfPackage(String pkgName) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        String name = context.getApplicationInfo().packageName;

        return pkgName.equals(name);
    }

    /**
     * The extension comparison ignores case. For example, ".JPG" gives 1.
     */
    private int getMediaType(String url) {
        if (!TextUtils.isEmpty(url)) {
            String extension = AppUtils.getFileExtFromUrl(url);
            if (!TextUtils.isEmpty(extension)) {
                if (".mp4".equals(extension.toLowerCase())) {
                    return 2;
                } else if (".png".equals(extension.toLowerCase()) || ".jpg".equals(extension.toLowerCase()) || ".jpeg".equals(extension.toLowerCase())) {
                    return 1;
                } else if (".gif".equals(extension.toLowerCase())) {
                    return 3;
                }
            }
        }

        return -1;
    }

    /**
     * Joins the keys in order and hashes the result. Order therefore matters, while repeated uuids
     * were already removed by creativeKeys.
     */
    private String computeMixedKey(List<String> keyList) {
        StringBuilder builder = new StringBuilder();
        if (keyList != null) {
            for (String key : keyList) {
                builder.append(key);
            }
        }
        return MD5Util.getValueEncodeByMD5(builder.toString());
    }

    /**
     * Overwrites the file named cacheName; loadCreatives reads it back on the next start.
     */
    public void writeCacheFile(String string) {
        BaseInternalManager.saveLocalValueToFile(cacheName, string);
    }

    /**
     * 判断是否有当前的广告适合展示
     */
    public boolean isAdAssetsAvailable() {
        // Stays false until a pick has set currentCreative.
        if (currentCreative != null) {
            return currentCreative.isAvailableForShow();
        }
        return false;
    }

    public PromoCreative getCurrentDfpCustomPromo() {
        return currentCreative;
    }

    /**
     * A TYPE_VITIAL creative, or isCurrentReady, saves at once. Other creatives save on every
     * sixth call: the post-increment compares the old value, so calls 1 to 5 see 0 to 4 and
     * return, and call 6 sees 5 and saves. The write runs on the thread pool.
     */
    public void saveCacheIfNeeded(PromoCreative dfpCreative, boolean isCurrentReady) {
        if (dfpCreative == null) {
            return;
        }
        //非 TYPE_VITIAL 类型且未要求立即保存时，先累计计数
        if (!PromoCreative.TYPE_VITIAL.equals(dfpCreative.getType()) && !isCurrentReady) {
            if (refreshCounter++ != 5) {//第6次时将数据重新保存到cache中
                return;
            }
        }
        refreshCounter = 0;
        BaseInternalManager.getInstance().getThreadPool().execute(() -> saveCachedCreatives());
    }

    /**
     * Called after a show with the creative shown; it always comes from this engine.
     */
    public void updateCachedList(DfpCustomPromo promo) {
        // The cast throws if something other than a PromoCreative is passed in.
        PromoCreative creative = (PromoCreative) promo;
        // Replacing the entry by uuid in both lists means the shown object's updated state is what
        // gets picked and saved next.
        upsertCreative(assetsPreCachedList, creative);
        upsertCreative(cachedCreatives, creative);

        saveCacheIfNeeded(creative, false);
    }

    /**
     * Replaces the first entry with the same uuid, or appends. Every entry needs a non-null uuid.
     */
    private void upsertCreative(CopyOnWriteArrayList<PromoCreative> sourceList, PromoCreative target) {
        int foundIndex = -1;
        for (int i = 0; i < sourceList.size(); i++) {
            if (sourceList.get(i).getUuid().equals(target.getUuid())) {
                foundIndex = i;
                break;
            }
        }

        if (foundIndex != -1) {
            sourceList.set(foundIndex, target);
        } else {
            sourceList.add(target);
        }
    }

    /**
     * Keeps list1's order and any repeats it has. For example, [a,b,c] and [c,a] give [a,c].
     * Neither input is changed.
     */
    public List<String> intersect(List<String> list1, List<String> list2) {
        List<String> tempList1 = new ArrayList<>(list1);
        List<String> tempList2 = new ArrayList<>(list2);
        tempList1.retainAll(tempList2);
        return tempList1;
    }

    /**
     * list1 followed by list2's items that are not in list1. For example, [a,c] and [c,d,a] give
     * [a,c,d].
     */
    public List<String> unionKeys(List<String> list1, List<String> list2) {
        List<String> tempList1 = new ArrayList<>(list1);
        List<String> tempList2 = new ArrayList<>(list2);
        tempList2.removeAll(tempList1);
        tempList1.addAll(tempList2);
        return tempList1;
    }

    /**
     * Tries one random entry. If that entry is unavailable, it is removed from the caller's list
     * and the method recurses, so it ends with a hit or with null once the list is empty. For
     * example, [A unavailable, B available] with A drawn removes A and then returns B.
     */
    public PromoCreative pickRandomAvailable(List<PromoCreative> creatives) {
        if (creatives == null || creatives.isEmpty()) {
            return null;
        }
        Random random = new Random();
        int index = random.nextInt(creatives.size());
        PromoCreative dfpCreative = creatives.get(index);
        if (dfpCreative != null) {
            TLog.i(logTag, "     ===>>> try to pickAvailableFromPreloadAdsList For next show: in level: ", dfpCreative.getLevel(), ", index = ", index, ", showed times = ", dfpCreative.getShowedTimes(), ",frequency = ", dfpCreative.getFrequency());
            boolean available = dfpCreative.isAvailableForShow();
            if (available) {
                TLog.i(logTag, "     ===>>> pickAvailableFromPreloadAdsList For next show: [SUCCESSFULLY] in level: ", dfpCreative.getLevel(), ", index = ", index, ", showed times = ", dfpCreative.getShowedTimes(), ",frequency = ", dfpCreative.getFrequency(), ",random item =", dfpCreative);
                return dfpCreative;
            }
            creatives.remove(dfpCreative);
        }
        return pickRandomAvailable(creatives);
    }

    /**
     * Always returns false; the work happens later on a new thread, so the result of the round
     * reaches callers only through the listeners.
     */
    public boolean updatePreloadAds() {
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            TLog.e(logTag, "CALL updatePreloadAds() on thread:", Thread.currentThread().getName());
            fetchPreloadList(new PreloadListCallback() {
                @Override
                public void onListReady(List<PromoCreative> listData) {
                    startBatchDownload(listData, new BatchFinishedCallback() {
                        @Override
                        public void onFinished() {
                            //清空下载列表
                            TLog.i(logTag, "onBatchPreloadFinished------");
                            // Resets the counters and empties preloadList, so the next
                            // fillPreloadList starts from nothing.
                            batchDownloadCount = 0;
                            batchTotal = 0;
                            if (preloadList != null) {
                                preloadList.clear();
                            }
                        }
                    });
                }
            });
        });
        return false;
    }

    public void setTriggerAndPreload(String extraTrigger) {
        // Set before the round starts, so that round's download notifications use this value.
        trigger = extraTrigger;
        updatePreloadAds();
    }

    /**
     * Starts a preload round: creatives still to fetch are downloaded, then one is picked and the
     * listeners are told. PromoAdCreativeManager calls it after the json is loaded and after each
     * close.
     */
    public void checkCurrentPromoAdIsChanged() {
        setTriggerAndPreload("checkCurrentPromoAdIsChanged");
    }

    /**
     * Called every 10 s by PromoAdCreativeManager, so the promo of an app the user has installed
     * since stops being available.
     */
    public void updateAppInstalledState() {
        // Null until the first load has filled the list.
        if (cachedCreatives == null) {
            return;
        }
        for (PromoCreative creative : cachedCreatives) {
            // Refreshes only the installed flag; whether a creative can be shown is worked out by
            // PromoCreative from that flag.
            creative.setAppInstalled(InternalInterfaceManager.getInstance().checkAppInstalled(creative.getPackageName()));
        }
    }

    @Override
    public String toString() {
        // Shows the tag, the cached and pre-cached counts, and the current pick, for logging.
        return logTag + "{creatives=" + (cachedCreatives == null ? 0 : cachedCreatives.size()) + ", preCached="
                + assetsPreCachedList.size() + ", current=" + currentCreative + "}";
    }

    public void saveCachedCreatives() {
        // The whole cachedCreatives list replaces the file content, wrapped in CachedCreativeData
        // so loadCreatives can read it back.
        initGson();
        CachedCreativeData cacheData = new CachedCreativeData();
        cacheData.cachedDfpCustomPromoList = cachedCreatives;
        String cache = gson.toJson(cacheData);//把最新的缓存数据填到本地
        writeCacheFile(cache);
    }

    private void initGson() {
        // Created once and reused for every cache read and write.
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            gson = builder.create();
        }
    }

    /**
     * uuids in first-seen order with duplicates dropped. Empty or null input gives an empty list.
     */
    private List<String> creativeKeys(List<PromoCreative> source) {
        List<String> keys = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return keys;
        }

        for (PromoCreative creative : source) {
            String creativeKey = creative.getUuid();
            if (!keys.contains(creativeKey)) {
                keys.add(creativeKey);
            }
        }
        return keys;
    }

    /**
     * Returns the first creative whose uuid matches, or null. The merge tries local first and then
     * netData.
     */
    private PromoCreative findCreativeByKey(List<PromoCreative> source, String targetKey) {
        if (source == null || source.isEmpty()) {
            return null;
        }

        for (PromoCreative creative : source) {
            if (creative.getUuid().equals(targetKey)) {
                return creative;
            }
        }

        return null;
    }
}
