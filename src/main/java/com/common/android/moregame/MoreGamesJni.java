package com.common.android.moregame;

import android.content.Context;

/**
 * MoreGames for Cocos2d-x games: set up once with the store code, then reached through
 * getInstance() (MoreGames.getInstance() returns the same object).
 */
public class MoreGamesJni extends MoreGames {

    protected MoreGamesJni(Context context, int platform) {
        super(context, platform);
    }

    public static synchronized void setup(Context context, int storeCode) {
        if (!(instance instanceof MoreGamesJni)) {
            instance = new MoreGamesJni(context, storeCode);
        }
    }

    /**
     * Null until setup() has run.
     */
    public static MoreGamesJni getInstance() {
        return instance instanceof MoreGamesJni ? (MoreGamesJni) instance : null;
    }
}
