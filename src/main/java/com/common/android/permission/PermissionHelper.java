package com.common.android.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on an activity and reports the result to the caller's
 * PermissionListener and to the game ([GlobalManager].OnPermissionGranted / OnPermissionDenied with
 * the permissions joined by commas). Permissions already held are reported at once; the others are
 * asked through a headless fragment, so the host activity needs to forward nothing.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    private static final String FRAGMENT_TAG = "PermissionHelper";
    private static final String GAME_OBJECT = "[GlobalManager]";
    private static final int REQ_CODE_PERMISSION = 164;
    private static volatile PermissionHelper instance;

    private Context context;
    private UnityMessageListener unityMessageListener;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * The context that answers for permissions already held when requestPermission gets no
     * activity; null leaves that to the activity.
     */
    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    /**
     * The listener may be null (the game then hears of the result through its message only).
     * Without an activity nothing can be asked, so permissions not yet held count as denied.
     */
    public void requestPermission(Activity activity, PermissionListener listener, String... permissions) {
        Context ctx = activity != null ? activity : context;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ctx == null || ctx.checkPermission(permission, android.os.Process.myPid(),
                    android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            notifyResult(listener, permissions, true);
        } else if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notifyResult(listener, missing.toArray(new String[0]), false);
        } else {
            PermissionFragment fragment = new PermissionFragment();
            fragment.listener = listener;
            FragmentManager manager = activity.getFragmentManager();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
            fragment.requestPermissions(missing.toArray(new String[0]), REQ_CODE_PERMISSION);
        }
    }

    private void notifyResult(PermissionListener listener, String[] permissions, boolean granted) {
        TLog.d(TAG, granted ? "granted: " : "denied: ", TextUtils.join(",", permissions));
        if (listener != null) {
            if (granted) {
                listener.onPermissionGranted(permissions);
            } else {
                listener.onPermissionDenied();
            }
        }
        if (unityMessageListener != null) {
            unityMessageListener.sendMessage(GAME_OBJECT, granted ? "OnPermissionGranted" : "OnPermissionDenied",
                    TextUtils.join(",", permissions));
        }
    }

    /**
     * Receives the system's answer for one request, then removes itself.
     */
    public static class PermissionFragment extends Fragment {
        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // An empty answer means the request was interrupted: nothing was granted.
            boolean granted = permissions.length > 0 && denied.isEmpty();
            getInstance().notifyResult(listener, denied.isEmpty() ? permissions : denied.toArray(new String[0]),
                    granted);
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
