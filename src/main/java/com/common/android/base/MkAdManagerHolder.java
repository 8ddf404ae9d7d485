/*
 * Keeps a synchronized set of SDK init listeners and passes an SDK's init success or failure on to
 * each of them.
 */
package com.common.android.base;

import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MkAdManagerHolder {
    /**
     * SDK初始化监听
     */
    protected Set<SDKInitializeListener> mSDKInitializeListeners = Collections.synchronizedSet(new HashSet<SDKInitializeListener>());

    /**
     * 添加SDKInitializeListener
     */
    protected void addSDKInitializeListener(SDKInitializeListener listener){
        // The scan drops null entries it meets and returns early if an equal listener is already
        // present, so each listener is registered once.
        Iterator<SDKInitializeListener> iterator = mSDKInitializeListeners.iterator();
        while (iterator.hasNext()){
            SDKInitializeListener next = iterator.next();
            if (next==null){
                iterator.remove();
                continue;
            }
            if (next.equals(listener)){
                return;
            }
        }
        mSDKInitializeListeners.add(listener);
    }

    /**
     * SDK初始化成功
     */
    protected void doSDKInitializeSuccess(){
        // Looping over a copy lets a listener add or remove listeners during its callback without
        // breaking this iteration.
        for (SDKInitializeListener listener : new ArrayList<>(mSDKInitializeListeners)) {
            TLog.d("TAG", "doSDKInitializeSuccess-->SDKInitializeListener:"+listener.getSDKInitAdIDMaker());
            listener.onSDKIntiSuccess();
        }

    }

    /**
     * SDK初始化失败
     * @param reason 失败原因
     */
    protected void doSDKInitializeFail(String reason){
        for (SDKInitializeListener listener : new ArrayList<>(mSDKInitializeListeners)) {
            TLog.d("TAG", "doSDKInitializeFail-->SDKInitializeListener:"+listener.getSDKInitAdIDMaker());
            listener.onSDKInitError(reason);
        }
    }
}
