/*
 * Holds remote configuration parsed by Gson, with each field bound to a JSON key through
 * @SerializedName; a field keeps its declared default when its key is absent. getCommonKeyByIndex
 * gives indexed access to the eleven common key strings.
 */
package com.common.android.beans;

import com.common.android.ads.AdRemoteConfig;
import com.common.android.base.AdDFF;
import com.common.android.moregame.MoreGameBean;
import com.google.gson.annotations.SerializedName;

import app.banner.IconBannerConfig;

public class AliYunRemoteConfig {
    @SerializedName("common_key")
    public String commonKey = "";
    @SerializedName("common_key1")
    public String commonKey1 = "";
    @SerializedName("common_key2")
    public String commonKey2 = "";
    @SerializedName("common_key3")
    public String commonKey3 = "";
    @SerializedName("common_key4")
    public String commonKey4 = "";
    @SerializedName("common_key5")
    public String commonKey5 = "";
    @SerializedName("common_key6")
    public String commonKey6 = "";
    @SerializedName("common_key7")
    public String commonKey7 = "";
    @SerializedName("common_key8")
    public String commonKey8 = "";
    @SerializedName("common_key9")
    public String commonKey9 = "";
    @SerializedName("common_key10")
    public String commonKey10 = "";

    @SerializedName("disable_ad_onresume")
    public int disableAdOnResume=1;
    /**
     * Stays null when the key is absent, as do the other object-typed fields below, so readers
     * have to handle null.
     */
    @SerializedName("custom_icon_banner")
    public IconBannerConfig customIconBanner = null;

    /**
     * Indexes 1 through 10 return the matching numbered key; any other value, including 0,
     * negative numbers or 11, falls back to commonKey.
     */
    public String getCommonKeyByIndex(int index) {
        switch (index) {
            case 1:
                return commonKey1;
            case 2:
                return commonKey2;
            case 3:
                return commonKey3;
            case 4:
                return commonKey4;
            case 5:
                return commonKey5;
            case 6:
                return commonKey6;
            case 7:
                return commonKey7;
            case 8:
                return commonKey8;
            case 9:
                return commonKey9;
            case 10:
                return commonKey10;
            default:
                return commonKey;
        }
    }

    @SerializedName("more_games")
    public MoreGameBean moreGames = null;

    @SerializedName("tag_for_child")
    public AdDFF         tagForChild  = null;
    @SerializedName("disable_subscription")
    public String disableSubscription = "";
    @SerializedName("main_app_urls")
    public MainAppUrls mainAppUrls  = null;
    @SerializedName("remote_config")
    public AdRemoteConfig remoteConfig = null;
    @SerializedName("enable_ads_event")
    public String enableAdsEvent = "";
    @SerializedName("exclude_events")
    public String excludeEvents = "";
    @SerializedName("iap_config")
    public  String iapConfig="";
}
