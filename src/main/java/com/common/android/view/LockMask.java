package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * A dark cover over the top activity's content that takes every touch while a full-screen ad
 * opens, so the game under it cannot be tapped. One mask at a time; call it on the main thread.
 */
public class LockMask {
    private static volatile LockMask instance;

    private WeakReference<View> mMask;

    public static LockMask getInstance() {
        if (instance == null) {
            synchronized (LockMask.class) {
                if (instance == null) {
                    instance = new LockMask();
                }
            }
        }
        return instance;
    }

    /**
     * @param viewId id of the mask view (callers use negative ids that no layout holds)
     * @param alpha  opacity of the cover, 0 to 255
     */
    public void showMask(Activity activity, int viewId, int alpha) {
        closeMask();
        ViewGroup content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View mask = new View(activity);
        mask.setId(viewId);
        mask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        mask.setClickable(true);
        content.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMask = new WeakReference<>(mask);
    }

    public void closeMask() {
        View mask = mMask != null ? mMask.get() : null;
        mMask = null;
        remove(mask);
    }

    private void remove(View mask) {
        if (mask != null && mask.getParent() instanceof ViewGroup) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
    }
}
