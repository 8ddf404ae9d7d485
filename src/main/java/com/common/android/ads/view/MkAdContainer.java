package com.common.android.ads.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame that holds the banner views on screen; it knows whether the banner was taken off
 * screen by remove().
 */
public class MkAdContainer extends FrameLayout {
    private boolean removed = false;

    public MkAdContainer(Context context) {
        super(context);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
