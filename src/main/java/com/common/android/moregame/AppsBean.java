package com.common.android.moregame;

/**
 * One promoted app in the more-games (and icon banner) config.
 */
public class AppsBean {
    public String bundle_id;
    public String icon;
    public String icon_name;
}
