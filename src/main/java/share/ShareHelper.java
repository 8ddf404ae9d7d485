package share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.common.android.utils.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Shares the game's image or video bytes through the system chooser, started for result with
 * REQ_CODE_SHARE (161), whose return InternalInterfaceManager reports as a share. The channel and
 * token pick a social network's own SDK, none of which this build carries, so every channel goes
 * through the chooser; the title heads it.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";
    public static final int REQ_CODE_SHARE = 161;
    private static ShareHelper instance;

    private WeakReference<Activity> activity;

    public static synchronized ShareHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareHelper();
        }
        instance.activity = new WeakReference<>(activity);
        return instance;
    }

    public void shareImageTo(int channel, byte[] data, String token, String title) {
        share(data, "share.png", "image/png", title);
    }

    public void shareVideoTo(int channel, byte[] data, String token, String title) {
        share(data, "share.mp4", "video/mp4", title);
    }

    private void share(byte[] data, String fileName, String mimeType, String title) {
        Activity act = activity.get();
        if (act == null || data == null) {
            return;
        }
        File dir = new File(act.getCacheDir(), "share");
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            TLog.e(TAG, "share file: ", e);
            return;
        }
        Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        act.startActivityForResult(Intent.createChooser(intent, title), REQ_CODE_SHARE);
    }
}
