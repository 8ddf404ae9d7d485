package com.common.android.datasync;

/**
 * Called when another user's data has been copied to this device, to update the restore counters.
 */
public interface ManualRestoreListener {
    void onManualRestoreCompleted(String userID);
}
