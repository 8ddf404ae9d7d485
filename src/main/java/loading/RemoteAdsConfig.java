package loading;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.common.android.base.application.BaseApplication;

/**
 * The loading overlay: a spinner over a dimmed cover that takes every touch, laid on an
 * activity's content until dismissed. One overlay at a time; a new one replaces the last.
 */
public class RemoteAdsConfig {
    private static RemoteAdsConfig instance;

    private View overlay;

    public static synchronized RemoteAdsConfig getInstance() {
        if (instance == null) {
            instance = new RemoteAdsConfig();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.dismissLoading();
            instance = null;
        }
    }

    /**
     * @param viewId   id of the overlay view (callers use negative ids that no layout holds)
     * @param dimAlpha alpha, 0-255, of the black cover behind the spinner
     */
    public void showLoading(Activity activity, int viewId, int dimAlpha) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseApplication.runOnUiThread(() -> {
            removeOverlay();
            FrameLayout cover = new FrameLayout(activity);
            cover.setId(viewId);
            cover.setBackgroundColor(Color.argb(dimAlpha, 0, 0, 0));
            cover.setClickable(true);
            cover.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(cover, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay = cover;
        });
    }

    public void dismissLoading() {
        BaseApplication.runOnUiThread(this::removeOverlay);
    }

    private void removeOverlay() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
