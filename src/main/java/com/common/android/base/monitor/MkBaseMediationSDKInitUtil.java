package com.common.android.base.monitor;

import android.os.Bundle;

/**
 * One network's part in the mediation wait: MkMediationSDKsMonitor makes it by the class name in
 * meta-data "<KEY>InitializerClassName" and drives it. Status 1 = waiting for a mediation SDK to
 * start the network, 2 = that network is up.
 */
public abstract class MkBaseMediationSDKInitUtil {
    private String key;
    private volatile int initializeStatus;
    private volatile boolean finishedWaiting;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Starts the network at once, without a mediation wait.
     */
    public void initSDK() {
    }

    public void setSDKInitializerStatus(int status) {
        initializeStatus = status;
    }

    public int getInitializeStatus() {
        return initializeStatus;
    }

    public boolean hasFinishedWaiting() {
        return finishedWaiting;
    }

    public void finishWaiting() {
        finishedWaiting = true;
    }

    public abstract void initAdNetworkExtraBundle();

    /**
     * Moves the status to 2 once the network is up.
     */
    public abstract void checkMediationSDKInitializerStatus();

    public abstract void waitingAdMediationSDKInit();

    public abstract void endWaitingAdMediationSDKInit();

    public abstract void handleExtraWork(Bundle extra);
}
