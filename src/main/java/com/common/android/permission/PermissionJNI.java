package com.common.android.permission;

import com.common.android.utils.CustomActivityManager;

/**
 * Cocos2d-x bridge of PermissionHelper. The native side asks through PermissionHelper, which then
 * checks held permissions against the application context given here.
 */
public class PermissionJNI {
    public static void setup() {
        PermissionHelper.getInstance().setContext(CustomActivityManager.getInstance().getApplicationContext());
    }
}
