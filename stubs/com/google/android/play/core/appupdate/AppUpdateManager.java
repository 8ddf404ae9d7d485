/*
 * Stand-in for Play Core's AppUpdateManager: the store's version code comes from the system
 * property "appupdate.store_version_code" (none set: no update); no update flow is ever installed.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Unlike Play Core, which asks the Play Store, this decides availability at once by comparing the
 * property's version code with the installed one.
 */
public class AppUpdateManager {
    public static final String STORE_VERSION_PROPERTY = "appupdate.store_version_code";

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        String storeVersion = System.getProperty(STORE_VERSION_PROPERTY);
        if (storeVersion == null) {
            return Tasks.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
        }
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            return Tasks.forResult(new AppUpdateInfo(Long.parseLong(storeVersion.trim()) > installed
                    ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return Tasks.forException(e);
        }
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
    }
}
