package com.common.android.ads.platform.multiple.admobnative;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands loaded native ads to AdmobNativeInterstitialActivity, which gets only the ad unit id in its
 * intent. One bean per ad unit; a newer one replaces the older.
 */
public class AdmobNativeBridge {
    private static volatile AdmobNativeBridge instance;

    private final ConcurrentHashMap<String, AdmobNativeBean> mNativeBeans = new ConcurrentHashMap<>();

    public static AdmobNativeBridge getInstance() {
        if (instance == null) {
            synchronized (AdmobNativeBridge.class) {
                if (instance == null) {
                    instance = new AdmobNativeBridge();
                }
            }
        }
        return instance;
    }

    public void addNativeBean(AdmobNativeBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getUnitId())) {
            mNativeBeans.put(bean.getUnitId(), bean);
        }
    }

    public AdmobNativeBean getNativeBean(String id) {
        return TextUtils.isEmpty(id) ? null : mNativeBeans.get(id);
    }

    public void removeNativeBean(String id) {
        if (!TextUtils.isEmpty(id)) {
            mNativeBeans.remove(id);
        }
    }
}
