package com.common.android.moregame;

/**
 * Told when the more-games page appears and disappears, and when its images are downloaded.
 */
public interface MoreGameListener {
    void onMoreGameDidAppeared();

    void onMoreGameDidDisappeared();

    void onMoreGameIconDowloaded();
}
