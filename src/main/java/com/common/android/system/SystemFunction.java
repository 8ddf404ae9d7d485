/*
 * Keeps the application context and a fixed store code, and turns the game's requests into Android
 * intents, preferences and dialogs. Requests that start an activity add FLAG_ACTIVITY_NEW_TASK
 * because the context is not an activity, and a missing handler ends in a toast instead of a
 * crash. Dialog work is posted through BaseApplication.runOnUiThread and shown on
 * CustomActivityManager's top activity. At most one rate-us dialog and one general alert are held;
 * showing another of the same kind dismisses the old one first. Rate-us state lives in the
 * "RateUs" preferences, and destroy() closes the dialogs and the loading view through
 * endSession().
 */
package com.common.android.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.common.android.R;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.moregame.AppsBean;
import com.common.android.moregame.MoreGameBean;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.PlatformCode;
import com.common.android.utils.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import loading.RemoteAdsConfig;
import me.drakeet.support.toast.ToastCompat;

/**
 * The system functions behind InternalInterfaceManager: store page and rating, mail, URLs, network
 * state and settings, toasts, dialogs and the loading view, assets, media scan and device traits.
 * MkSDK creates it with the store code; until then getInstance() is null.
 */
public class SystemFunction {
    private static final String TAG = "SystemFunction";
    private static final String SP_RATE_US = "RateUs";
    private static final String KEY_RATED = "Rated";
    private static final String KEY_NEED_RATE_US = "NeedRateUsDlg";
    private static final int LOADING_VIEW_ID = -1001;
    /**
     * Set only by the first getInstance(context, storeCode) call with a non-null context; later
     * calls keep the first store code.
     */
    private static SystemFunction instance;

    /**
     * The application context keeps this long-lived object from holding an activity; the given
     * context is used only when it has no application context.
     */
    private final Context mContext;
    private final int appStoreCode;
    /**
     * Volatile so a value set on one thread is seen on others. It changes only through
     * setNetworkIsReady and is not derived from isNetworkAvailable().
     */
    private volatile boolean networkReady = false;
    /**
     * Once set it stays true for the life of this instance and gates the native callback in
     * onNetworkReady.
     */
    private boolean nativeEnv = false;
    /**
     * Written only inside runOnUiThread lambdas, so the UI thread owns this and alertDialog.
     */
    private AlertDialog rateUsDialog;
    private AlertDialog alertDialog;

    /**
     * Returns null while no instance exists and the context is null.
     */
    public static synchronized SystemFunction getInstance(Context context, int storeCode) {
        if (instance == null && context != null) {
            instance = new SystemFunction(context, storeCode);
        }
        return instance;
    }

    public static SystemFunction getInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            // endSession only posts the dismissals, so the dialogs close after the instance has
            // been cleared.
            instance.endSession();
            instance = null;
        }
    }

    private SystemFunction(Context context, int storeCode) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appStoreCode = storeCode;
    }

    /**
     * Cocos2d-x: from here on, network readiness is also told to the native side.
     */
    public void setupNativeEnv() {
        nativeEnv = true;
    }

    private static native void nativeOnNetworkReady();

    /**
     * Does not change networkReady. If the native library is absent, the link error is logged and
     * the call is a no-op.
     */
    public void onNetworkReady() {
        if (nativeEnv) {
            try {
                nativeOnNetworkReady();
            } catch (UnsatisfiedLinkError e) {
                TLog.e(TAG, "Cocos2d-x native library is not loaded: ", e);
            }
        }
    }

    public int getAppStoreCode() {
        return appStoreCode;
    }

    public float densityScale() {
        return AppUtils.getDensity(mContext);
    }

    public boolean isTablet() {
        return AppUtils.isTablet(mContext);
    }

    public boolean isNetworkReady() {
        return networkReady;
    }

    public void setNetworkIsReady(boolean ready) {
        networkReady = ready;
    }

    public boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable(mContext);
    }

    public boolean isResumedFromInAppActivity() {
        // False when no top activity is recorded.
        Activity top = CustomActivityManager.getInstance().getTopActivity();
        return top != null && CustomActivityManager.getInstance().resumeFromInAppActivity(top);
    }

    /**
     * The store's own app opens the page when installed; Google Play's falls back to its web page.
     */
    public void goToMarketDetail(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String url = appStoreCode == PlatformCode.AMAZON ? "amzn://apps/android?p=" : "market://details?id=";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + packageName));
        String stores = PlatformCode.getAppStorePkgNameByCode(appStoreCode);
        // The store's package names are split on '|'. The first installed one pins the intent; if
        // none is installed, any app that handles the URI may open it.
        for (String store : stores == null ? new String[0] : stores.split("\\|")) {
            if (AppUtils.isAvilible(mContext, store)) {
                intent.setPackage(store);
                break;
            }
        }
        try {
            mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Only Google Play has a web fallback; other stores just show a toast.
            if (appStoreCode == PlatformCode.GOOGLEPLAY) {
                openUrl("https://play.google.com/store/apps/details?id=" + packageName);
            } else {
                makeToast(mContext.getString(R.string.open_url_failed));
            }
        }
    }

    private SharedPreferences rateUsPrefs() {
        return mContext.getSharedPreferences(SP_RATE_US, Context.MODE_PRIVATE);
    }

    public void setNeedRateUsDlg(boolean needRateUsDlg) {
        rateUsPrefs().edit().putBoolean(KEY_NEED_RATE_US, needRateUsDlg).apply();
    }

    public boolean isRated() {
        return rateUsPrefs().getBoolean(KEY_RATED, false);
    }

    public void rateUs() {
        // Marked rated before the store opens, so the dialog stays hidden even if the store page
        // fails to open.
        rateUsPrefs().edit().putBoolean(KEY_RATED, true).apply();
        goToMarketDetail(mContext.getPackageName());
    }

    /**
     * Not shown once rated or after setNeedRateUsDlg(false).
     */
    public void showRateUsDialog() {
        // The need-dialog flag defaults to true, so the dialog shows until setNeedRateUsDlg(false)
        // or rateUs() runs.
        if (isRated() || !rateUsPrefs().getBoolean(KEY_NEED_RATE_US, true)) {
            return;
        }
        BaseApplication.runOnUiThread(() -> {
            dismiss(rateUsDialog);
            // popDialog returns null when there is no usable activity, leaving nothing to dismiss
            // next time.
            rateUsDialog = popDialog(mContext.getString(R.string.rate_dlg_title), mContext.getString(R.string.rate_dlg_msg),
                    mContext.getString(R.string.rate_dlg_rate), this::rateUs, mContext.getString(R.string.rate_dlg_later));
        });
    }

    /**
     * Play's in-app review card needs the Play Store app and its review library, which this build
     * does not carry, so the review is asked for in the rate-us dialog.
     */
    public void showInAppReview() {
        showRateUsDialog();
    }

    public void dismissRateUs() {
        BaseApplication.runOnUiThread(() -> {
            dismiss(rateUsDialog);
            rateUsDialog = null;
        });
    }

    /**
     * Closes what this session left open: dialogs and the loading view.
     */
    public void endSession() {
        BaseApplication.runOnUiThread(() -> {
            dismiss(rateUsDialog);
            dismiss(alertDialog);
            rateUsDialog = alertDialog = null;
        });
        // Not posted to the UI thread; it runs on the caller's thread.
        closeLoadingView();
    }

    public void goNetworkSetting() {
        try {
            mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            makeToast(mContext.getString(R.string.launch_setting_failed));
        }
    }

    public void showNetworkAlertDlg() {
        showAlert(mContext.getString(R.string.network_dlg_title2), mContext.getString(R.string.network_dlg_msg1),
                mContext.getString(R.string.network_dlg_settings), this::goNetworkSetting,
                mContext.getString(android.R.string.cancel));
    }

    public void popAlertDialog(String message) {
        showAlert(AppUtils.getApplicationInfo(mContext).loadLabel(mContext.getPackageManager()).toString(), message,
                mContext.getString(android.R.string.ok), null, null);
    }

    public void makeToast(String message) {
        BaseApplication.runOnUiThread(() -> ToastCompat.makeText(mContext, message, Toast.LENGTH_SHORT).show());
    }

    public void showLoadingView() {
        Activity top = CustomActivityManager.getInstance().getTopActivity();
        if (top != null) {
            // Nothing is shown when no top activity is recorded.
            RemoteAdsConfig.getInstance().showLoading(top, LOADING_VIEW_ID, 153);
        }
    }

    public void closeLoadingView() {
        RemoteAdsConfig.getInstance().dismissLoading();
    }

    /**
     * Offers the first promoted app of the cached more-games config that is not installed yet.
     */
    public void doNewsBlast() {
        // A null parse result is walked as an empty list, so no dialog appears.
        MoreGameBean bean = AppUtils.fromJson(BaseInternalManager.getLocalValueFromFile("more_games"), MoreGameBean.class);
        for (AppsBean app : bean == null ? Collections.<AppsBean>emptyList() : bean.getDeduplicatedApps()) {
            // Apps without a bundle id are skipped. Because of the return below, at most one
            // dialog is shown per call.
            if (!TextUtils.isEmpty(app.bundle_id) && !AppUtils.isAvilible(mContext, app.bundle_id)) {
                // The bundle id stands in for a missing icon name.
                String name = TextUtils.isEmpty(app.icon_name) ? app.bundle_id : app.icon_name;
                showAlert(mContext.getString(R.string.news_dlg_title), mContext.getString(R.string.news_dlg_msg, name),
                        mContext.getString(R.string.news_dlg_get), () -> goToMarketDetail(app.bundle_id),
                        mContext.getString(R.string.rate_dlg_later));
                return;
            }
        }
    }

    public void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            makeToast(mContext.getString(R.string.open_url_failed));
        }
    }

    public void sendMailByIntent(String subject, String body) {
        sendMail(subject, body, null);
    }

    /**
     * A picture that cannot be read is left out and the mail goes without it.
     */
    public void sendEmailAndAssetPic(String subject, String body, String picName) {
        File pic = null;
        try (InputStream in = mContext.getAssets().open(picName)) {
            // Only the file name is kept, so "img/share.png" is copied to cache/mail/share.png,
            // overwriting an earlier copy of the same name.
            pic = copyToMailDir(in, new File(picName).getName());
        } catch (IOException e) {
            TLog.e(TAG, "asset picture ", picName, ": ", e);
        }
        sendMail(subject, body, pic);
    }

    public void sendEmailAndFilePic(String subject, String body, String picPath) {
        File pic = null;
        try (InputStream in = new FileInputStream(picPath)) {
            pic = copyToMailDir(in, new File(picPath).getName());
        } catch (IOException e) {
            TLog.e(TAG, "file picture ", picPath, ": ", e);
        }
        sendMail(subject, body, pic);
    }

    /**
     * Attachments are copied under the cache, which the file provider shares, wherever they lay.
     */
    private File copyToMailDir(InputStream in, String name) throws IOException {
        File dir = new File(mContext.getCacheDir(), "mail");
        // The result is ignored; if the folder cannot be made, the stream below throws IOException
        // and the caller sends the mail without the picture.
        dir.mkdirs();
        File out = new File(dir, name);
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int read;
            // read() returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
        }
        return out;
    }

    private void sendMail(String subject, String body, File attachment) {
        Intent intent;
        if (attachment == null) {
            // "mailto:" with SENDTO lets only mail apps answer; the attachment case uses SEND with
            // an email MIME type instead.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        } else {
            // The authority must match a FileProvider declared for this package name, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", attachment);
            intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822").putExtra(Intent.EXTRA_STREAM, uri);
            // Putting the URI in ClipData as well lets the read grant below reach the app picked
            // in the chooser.
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body);
        try {
            // A chooser is shown on every call, so no default mail app is remembered.
            mContext.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            makeToast(mContext.getString(R.string.open_url_failed));
        }
    }

    /**
     * -1 when the folder cannot be listed.
     */
    public int listAssetFiles(String path) {
        try {
            String[] files = mContext.getAssets().list(path);
            // A null listing counts as 0, like an empty or missing folder.
            return files == null ? 0 : files.length;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Null when no external storage is mounted.
     */
    public String getSdCardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    public void refreshDCIM(String absPath) {
        // Adds the file to the media store so galleries can see it; no MIME types or callback are
        // given.
        MediaScannerConnection.scanFile(mContext, new String[]{absPath}, null, null);
    }

    private void showAlert(String title, String message, String positive, Runnable onPositive, String negative) {
        BaseApplication.runOnUiThread(() -> {
            // Shared by the network alert, popAlertDialog and doNewsBlast, so a new alert replaces
            // whichever one is open.
            dismiss(alertDialog);
            alertDialog = popDialog(title, message, positive, onPositive, negative);
        });
    }

    /**
     * On the UI thread: a dialog on the top activity, or null without one.
     */
    private AlertDialog popDialog(String title, String message, String positive, Runnable onPositive, String negative) {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        // A finishing activity cannot host a new window, so no dialog is made.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dlg_layout, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_content)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.StackedAlertDialogStyle).setView(view)
                .setPositiveButton(positive, (dialog, which) -> {
                    // The button also closes the dialog, so a null action, as in popAlertDialog,
                    // just dismisses it.
                    if (onPositive != null) {
                        onPositive.run();
                    }
                });
        // Without a negative label the dialog has a single button.
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static void dismiss(AlertDialog dialog) {
        // Dialogs already closed, for example by a button, are left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
