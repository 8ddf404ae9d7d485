package com.common.android.analyticscenter.utils;

import android.content.Context;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.TLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the Google advertising ID on a worker thread (the lookup must not run on the main
 * thread) and hands it to the listener there. Nothing is handed on when Play services cannot
 * give one.
 */
public class AndriodUUIDHelper {
    private static final String TAG = "AndriodUUIDHelper";
    private static AndroidUUIDListener listener;

    public static void setListener(AndroidUUIDListener uuidListener) {
        listener = uuidListener;
    }

    public static void initGPAdverstingId(Context context) {
        Context appContext = context.getApplicationContext();
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            try {
                String id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                TLog.d(TAG, "advertising id: ", id);
                if (listener != null) {
                    listener.onGetGAIDFinish(id);
                }
            } catch (Exception e) {
                TLog.e(TAG, "advertising id unavailable: ", e);
            }
        });
    }
}
