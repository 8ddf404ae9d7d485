package com.common.android.ads.platform.multiple.videonative;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands cross-promotion beans to the screens, which get only the bean's id in their intent. One bean
 * per id; a newer one replaces the older.
 */
public class DfpCustomCrossAdBridge {
    private static volatile DfpCustomCrossAdBridge instance;

    private final ConcurrentHashMap<String, DfpCustomCrossBean> mNativeBeans = new ConcurrentHashMap<>();

    public static DfpCustomCrossAdBridge getInstance() {
        if (instance == null) {
            synchronized (DfpCustomCrossAdBridge.class) {
                if (instance == null) {
                    instance = new DfpCustomCrossAdBridge();
                }
            }
        }
        return instance;
    }

    public void addNativeBean(DfpCustomCrossBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            mNativeBeans.put(bean.getId(), bean);
        }
    }

    public DfpCustomCrossBean getNativeBean(String id) {
        return TextUtils.isEmpty(id) ? null : mNativeBeans.get(id);
    }

    public void removeNativeBean(String id) {
        if (!TextUtils.isEmpty(id)) {
            mNativeBeans.remove(id);
        }
    }
}
