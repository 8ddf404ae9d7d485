package com.common.android.datasync;

/**
 * Called when a user-data sync with the server has finished.
 */
public interface DataBackupSyncListener {
    void onSyncFinished();
}
