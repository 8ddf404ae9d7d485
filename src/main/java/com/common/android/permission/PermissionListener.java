package com.common.android.permission;

/**
 * Result of PermissionHelper.requestPermission: every permission granted, or at least one denied.
 */
public interface PermissionListener {
    void onPermissionGranted(String... grantedPermissions);

    void onPermissionDenied();
}
