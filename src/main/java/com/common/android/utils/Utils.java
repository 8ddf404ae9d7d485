/*
 * Stateless static checks that return false instead of throwing when their input is null or
 * missing. They cover the debuggable flag, the network, Play services presence, a streamed file
 * copy and a header-only image probe.
 */
package com.common.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small static checks: debuggable build, network, Google Play services, file copy and bitmaps.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static boolean disableAllToastInDebugMode = false;

    public static boolean isDebug(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags.
        return context != null && context.getApplicationInfo() != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean checkNetwork(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    /**
     * True when the Google Play services app is installed and enabled on the device.
     */
    public static boolean checkPlayServices(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent; a
            // disabled but installed package returns with enabled set to false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            TLog.w(TAG, "Google Play services are not installed");
            return false;
        }
    }

    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        File parent = dst.getParentFile();
        // Missing parent folders are created first, because FileOutputStream cannot create a file
        // in a missing directory; an existing destination is overwritten.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1. Any exception, including a failed open,
            // is logged and reported as false.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "copyFile failed: ", e);
            return false;
        }
    }

    public static boolean isValidBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header and allocates no pixels. An undecodable
        // file leaves the sizes non-positive, so it counts as invalid.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public static boolean isDisableAllToastInDebugMode() {
        return disableAllToastInDebugMode;
    }
}
