package com.common.android.utils.amz;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.TLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Amazon APS pre-bids for MAX: holds the APS util AdsManager prepared and one loader per slot,
 * which the util creates on ACTION_CREATE_LOADER. A bid's result goes to the MAX ad as a local
 * extra parameter under the key the loader names.
 */
public class AmzApsUtil {
    private static final String TAG = "AmzApsUtil";
    public static final int ACTION_INIT_SDK = 1;
    public static final int ACTION_CREATE_LOADER = 2;
    public static final String KEY_AD_RESPONSE = "amazon_ad_response";
    public static final String KEY_AD_ERROR = "amazon_ad_error";

    private static MkBaseMediationSDKInitUtil sMediationSDKInitUtil;
    private static final Map<String, AmzApsAdLoader> sAdLoaders = new ConcurrentHashMap<>();

    public interface OnAmzApsLoadedListener {
        void onLoaded(String extraKey, Object response);
    }

    public static MkBaseMediationSDKInitUtil getMediationSDKInitUtil() {
        return sMediationSDKInitUtil;
    }

    public static void setMediationSDKInitUtil(MkBaseMediationSDKInitUtil mediationSDKInitUtil) {
        sMediationSDKInitUtil = mediationSDKInitUtil;
    }

    public static void addAmzApsAdLoader(String slot, AmzApsAdLoader loader) {
        sAdLoaders.put(slot, loader);
    }

    /**
     * A slot without a loader answers at once with an error, so the MAX load still goes on.
     */
    public static void loadAd(String slot, OnAmzApsLoadedListener listener) {
        AmzApsAdLoader loader = slot != null ? sAdLoaders.get(slot) : null;
        if (loader == null) {
            TLog.w(TAG, "No APS loader for slot ", slot);
            listener.onLoaded(KEY_AD_ERROR, "No APS loader for slot " + slot);
            return;
        }
        loader.loadAd(listener);
    }
}
