package com.common.android.moregame;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The local paths of the more-games images: the buttons, the default icon, each app's icon by
 * its index in the config's apps (IconsPath) and each downloaded icon by its de-duplicated index
 * (DownloadedIconsPath). Download threads fill the maps, so they are concurrent.
 */
public class MoreGamesReultBean {
    public String buttonImagePath;
    public String defaultAppIconPath;
    public String smallButtonImagePath;
    public ConcurrentHashMap<Integer, String> IconsPath = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer, String> DownloadedIconsPath = new ConcurrentHashMap<>();
}
