package com.common.android.analyticscenter.utils;

/**
 * Receives the Google advertising ID once it has been fetched.
 */
public interface AndroidUUIDListener {
    void onGetGAIDFinish(String id);
}
