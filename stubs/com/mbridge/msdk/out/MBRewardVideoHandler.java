/*
 * Stand-in for Mintegral's reward video (com.mbridge.msdk.out.MBRewardVideoHandler), which is not
 * served: a load for a non-empty unit id fills, an empty one fails; show reports shown, video
 * complete, then closed with a completed view. Callbacks arrive on the main thread.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private volatile boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        post(() -> {
            ready = !TextUtils.isEmpty(ids.getUnitId());
            if (listener == null) return;
            if (ready) {
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            } else {
                listener.onVideoLoadFail(ids, "No unit id");
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        boolean shown = ready;
        ready = false;
        post(() -> {
            if (listener == null) return;
            if (!shown) {
                listener.onShowFail(ids, "Ad not ready");
                return;
            }
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        });
    }
}
