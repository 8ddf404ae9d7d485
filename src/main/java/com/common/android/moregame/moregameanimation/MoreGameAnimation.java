package com.common.android.moregame.moregameanimation;

/**
 * How the more-games screen comes in; MoreGames passes the ordinal on to it.
 */
public enum MoreGameAnimation {
    MGAT_BOUNCE
}
