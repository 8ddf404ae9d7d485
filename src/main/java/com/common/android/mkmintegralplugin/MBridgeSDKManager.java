/*
 * Lazily creates one shared manager with double-checked locking and tracks the SDK's start-up in a
 * volatile state field. initialize is synchronized: it fails at once on missing arguments, answers
 * success at once when the SDK is already up, and otherwise marks INITIALIZING, builds the SDK's
 * configuration map and starts the SDK, whose callbacks set the final state and notify the
 * listener. Callers can read getCurrentState at any time.
 */
package com.common.android.mkmintegralplugin;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.utils.TLog;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

/**
 * Starts the Mintegral SDK once for the whole app and keeps its state, so the initializer can
 * tell after a mediation wait whether the SDK is already up.
 */
public class MBridgeSDKManager {
    private static final String TAG = "MBridgeSDKManager";
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built manager.
     */
    private static volatile MBridgeSDKManager instance;
    /**
     * Written both inside initialize and later from the SDK callbacks, outside that lock; volatile
     * lets getCurrentState see each write.
     */
    private volatile MBridgeSDKInitializeState currentState = MBridgeSDKInitializeState.SDK_STATE_UN_INITIALIZE;

    public enum MBridgeSDKInitializeState {
        SDK_STATE_UN_INITIALIZE,
        SDK_STATE_INITIALIZING,
        SDK_STATE_INITIALIZE_SUCCESS,
        SDK_STATE_INITIALIZE_FAILURE
    }

    public interface MBridgeSDKInitializeListener {
        void onInitializeSuccess(String appKey, String appId);

        void onInitializeFailure(String msg);
    }

    public static MBridgeSDKManager getInstance() {
        if (instance == null) {
            synchronized (MBridgeSDKManager.class) {
                if (instance == null) {
                    instance = new MBridgeSDKManager();
                }
            }
        }
        return instance;
    }

    public MBridgeSDKInitializeState getCurrentState() {
        return currentState;
    }

    /**
     * An SDK that is already up answers at once; missing arguments fail. The extra entries join the
     * SDK's configuration map.
     */
    public synchronized void initialize(Context context, String appKey, String appId, boolean debug,
                                        Map<String, String> extra, MBridgeSDKInitializeListener listener) {
        if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
            // Bad arguments also leave the state at FAILURE, so a later valid call starts the SDK
            // again.
            currentState = MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_FAILURE;
            if (listener != null) listener.onInitializeFailure("context, appKey and appId are necessary");
            return;
        }
        // Only SUCCESS short-cuts; INITIALIZING or FAILURE go on to call the SDK's init.
        if (currentState == MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS) {
            if (listener != null) listener.onInitializeSuccess(appKey, appId);
            return;
        }
        currentState = MBridgeSDKInitializeState.SDK_STATE_INITIALIZING;
        TLog.d(TAG, "initialize Mintegral, debug = ", debug);
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        Map<String, String> configuration = sdk.getMBConfigurationMap(appId, appKey);
        // Extra entries are added after the SDK's own, so a duplicate key replaces the SDK's
        // value.
        if (extra != null) configuration.putAll(extra);
        sdk.init(configuration, context, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                currentState = MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS;
                if (listener != null) listener.onInitializeSuccess(appKey, appId);
            }

            @Override
            public void onInitFail(String msg) {
                currentState = MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_FAILURE;
                if (listener != null) listener.onInitializeFailure(msg);
            }
        });
    }
}
