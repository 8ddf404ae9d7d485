package com.common.android.datasync;

/**
 * Result of a manual restore of user data.
 */
public interface RestoreListener {
    void onRestoreSuccess();

    void onRestoreFailed(String error);
}
