/*
 * Holds ad settings that Gson fills from a remote JSON object, with each field bound to the key
 * named in its SerializedName annotation. Ad unit ID strings are kept separately for phones and
 * tablets, and getAdsIds picks one of them for an AdType using AppUtils.isTablet. Comma-separated
 * index strings are turned into lists of distinct integers each time they are read. The Unity game
 * ID is normalized when it is read. Numeric settings start at -1 and strings at null, so a key the
 * JSON leaves out can be told apart from a value it supplies.
 */
package com.common.android.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdsRemoteConfig {

    /**
     * Read as a flag by isEnableAsEvent, where only the value 1 means enabled; 0 is what remains
     * when nothing sets it.
     */
    @SerializedName("ENABLE_ADS_EVENT")
    private int enableAsEvent=0;
    @SerializedName("ADMOB_APP_ID")
    private String admobAppID=null;
    @SerializedName("APP_IDS")
    private String appIDs=null;
    @SerializedName("UNITY_GAME_ID")
    private String unityGameID=null;

    @SerializedName("MINTEGRAL_APP_ID")
    private String mintegralAppID=null;
    @SerializedName("MINTEGRAL_APP_KEY")
    private String mintegralAppKey=null;

    @SerializedName("PAD_BANNER_IDS")
    private String padBannerIds=null;
    @SerializedName("PHONE_BANNER_IDS")
    private String phoneBannerIds=null;
    @SerializedName("PHONE_INTERSTITIAL_IDS")
    private String phoneInterstitialIds=null;
    @SerializedName("PAD_INTERSTITIAL_IDS")
    private String padInterstitialIds=null;
    @SerializedName("PHONE_INTERSTITIAL_CROSS_IDS")
    private String phoneHouseInterstitialIds=null;
    @SerializedName("PAD_INTERSTITIAL_CROSS_IDS")
    private String padHouseInterstitialIds=null;
    @SerializedName("PHONE_REWARD_IDS")
    private String phoneRewardIds=null;
    @SerializedName("PAD_REWARD_IDS")
    private String padRewardIds=null;

    /**
     * The queue timers, request interval and banner refresh timer below stay -1 when neither the
     * JSON nor a setter supplies them, so a caller reading a getter sees -1 for "not configured".
     */
    @SerializedName("BANNER_Q1_TIMER")
    private int bannerQueueTimer1=-1;
    @SerializedName("BANNER_Q2_TIMER")
    private int bannerQueueTimer2=-1;
    @SerializedName("INTERSTITIAL_Q1_TIMER")
    private int interstitalQueueTimer1=-1;
    @SerializedName("INTERSTITIAL_Q2_TIMER")
    private int interstitalQueueTimer2=-1;

    @SerializedName("REQUEST_TIME_INTERVAL")
    private int requestTimeInterval=-1;
    @SerializedName("BANNER_REFRESH_TIMER")
    private int bannerRefreshTimer=-1;


    /**
     * Each of these holds comma-separated integer indexes such as "0,2"; they are parsed again on
     * every call to the matching Indexs getter and the result is never cached.
     */
    @SerializedName("BANNER_IN_Q1")
    private String bannerInQ1=null;
    @SerializedName("INTERSTITIAL_IN_Q1")
    private String interstitialInQ1=null;
    @SerializedName("INTERSTITIAL_CROSS_IN_Q1")
    private String houseInterstitialInQ1=null;
    @SerializedName("REWARD_IN_Q1")
    private String rewardInQ1=null;


    public String getAppIDs() {
        return appIDs;
    }

    public void setAppIDs(String appIDs) {
        this.appIDs = appIDs;
    }

    public void setUnityGameID(String unityGameID) {
        this.unityGameID = unityGameID;
    }

    public String getMintegralAppID() {
        return mintegralAppID;
    }

    public void setMintegralAppID(String mintegralAppID) {
        this.mintegralAppID = mintegralAppID;
    }

    public String getMintegralAppKey() {
        return mintegralAppKey;
    }

    public void setMintegralAppKey(String mintegralAppKey) {
        this.mintegralAppKey = mintegralAppKey;
    }

    @Deprecated
    public boolean isEnableAsEvent() {
        // Any value other than exactly 1, including 0, 2 or -1, yields false.
        return enableAsEvent==1?true:false;
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    public void setAdmobAppID(String admobAppID) {
        this.admobAppID = admobAppID;
    }

    public String getPadBannerIds() {
        return padBannerIds;
    }

    public void setPadBannerIds(String padBannerIds) {
        this.padBannerIds = padBannerIds;
    }

    public String getPhoneBannerIds() {
        return phoneBannerIds;
    }

    public void setPhoneBannerIds(String phoneBannerIds) {
        this.phoneBannerIds = phoneBannerIds;
    }

    public String getPhoneInterstitialIds() {
        return phoneInterstitialIds;
    }

    public void setPhoneInterstitialIds(String phoneInterstitialIds) {
        this.phoneInterstitialIds = phoneInterstitialIds;
    }

    public String getPadInterstitialIds() {
        return padInterstitialIds;
    }

    public void setPadInterstitialIds(String padInterstitialIds) {
        this.padInterstitialIds = padInterstitialIds;
    }

    public String getPhoneHouseInterstitialIds() {
        return phoneHouseInterstitialIds;
    }

    public void setPhoneHouseInterstitialIds(String phoneHouseInterstitialIds) {
        this.phoneHouseInterstitialIds = phoneHouseInterstitialIds;
    }

    public String getPadHouseInterstitialIds() {
        return padHouseInterstitialIds;
    }

    public void setPadHouseInterstitialIds(String padHouseInterstitialIds) {
        this.padHouseInterstitialIds = padHouseInterstitialIds;
    }

    public String getPhoneRewardIds() {
        return phoneRewardIds;
    }

    public void setPhoneRewardIds(String phoneRewardIds) {
        this.phoneRewardIds = phoneRewardIds;
    }

    public String getPadRewardIds() {
        return padRewardIds;
    }

    public void setPadRewardIds(String padRewardIds) {
        this.padRewardIds = padRewardIds;
    }

    public int getBannerQueueTimer1() {
        return bannerQueueTimer1;
    }

    public void setBannerQueueTimer1(int bannerQueueTimer1) {
        this.bannerQueueTimer1 = bannerQueueTimer1;
    }

    public int getBannerQueueTimer2() {
        return bannerQueueTimer2;
    }

    public void setBannerQueueTimer2(int bannerQueueTimer2) {
        this.bannerQueueTimer2 = bannerQueueTimer2;
    }

    public int getRequestTimeInterval() {
        return requestTimeInterval;
    }

    public void setRequestTimeInterval(int requestTimeInterval) {
        this.requestTimeInterval = requestTimeInterval;
    }

    public int getBannerRefreshTimer() {
        return bannerRefreshTimer;
    }

    public void setBannerRefreshTimer(int bannerRefreshTimer) {
        this.bannerRefreshTimer = bannerRefreshTimer;
    }

    public int getInterstitalQueueTimer1() {
        return interstitalQueueTimer1;
    }

    public void setInterstitalQueueTimer1(int interstitalQueueTimer1) {
        this.interstitalQueueTimer1 = interstitalQueueTimer1;
    }

    public int getInterstitalQueueTimer2() {
        return interstitalQueueTimer2;
    }

    public void setInterstitalQueueTimer2(int interstitalQueueTimer2) {
        this.interstitalQueueTimer2 = interstitalQueueTimer2;
    }

    public String getUnityGameID() {
        // A null or empty ID is returned unchanged and nothing is logged.
        if (!TextUtils.isEmpty(unityGameID)) {
            if (unityGameID.startsWith("UNITY-")){
                // The prefix "UNITY-" is six characters long, hence substring(6); the result is
                // written back into the field, so "UNITY-12345" becomes "12345" for this read and
                // for later ones.
                unityGameID = unityGameID.substring(6);
            }
            TLog.i("AdsRemoteConfig","unity game id = "+unityGameID);
        }
        return unityGameID;
    }

    /**
     * Parses bannerInQ1 into distinct integers kept in first-seen order, for example "2,0,2,x,,5"
     * gives [2, 0, 5]. The repeated 2 fails the contains check, the empty piece is skipped, and
     * "x" is logged and dropped. A null or empty field yields an empty list, not null. A piece
     * with spaces such as " 3" also fails Integer.parseInt and is dropped.
     */
    public List<Integer> getInQ1BannerIndexs() {
        List<Integer> indexs = new ArrayList<>();
        if(!TextUtils.isEmpty(bannerInQ1)){

            String[] items = bannerInQ1.split(",");
            if (items != null && items.length > 0) {
                for (String item : items) {
                    if (!TextUtils.isEmpty(item)) {
                        try{
                            Integer index = Integer.parseInt(item);
                            // Only the first occurrence of an index is kept, so the list keeps the
                            // order in which indexes first appear.
                            if (!indexs.contains(index)) {
                                indexs.add(index);
                            }
                        }catch (NumberFormatException e){
                            // A bad entry is logged and skipped, and parsing goes on with the
                            // remaining pieces instead of failing the whole list.
                            Log.e("AdsRemoteConfig","msg: "+item);
                        }
                    }
                }
            }
        }
        return indexs;
    }

    /**
     * The house, normal and reward getters all delegate to getInQ1InterstitialIndexs, each passing
     * its own field.
     */
    public List<Integer> getHouseInterstitialInQ1Indexs() {
        return getInQ1InterstitialIndexs(houseInterstitialInQ1);
    }

    public List<Integer> getNormalInterstitialInQ1Indexs() {
        return getInQ1InterstitialIndexs(interstitialInQ1);
    }

    public List<Integer> getRewardInQ1Indexs() {
        return getInQ1InterstitialIndexs(rewardInQ1);
    }

    /**
     * Applies the same rules as getInQ1BannerIndexs to the given string. The result is distinct
     * integers in first-seen order, or an empty list for null or empty input, with unparseable
     * pieces logged and skipped.
     */
    private List<Integer> getInQ1InterstitialIndexs(String queueIndexs) {
        List<Integer> indexs = new ArrayList<>();
        if(!TextUtils.isEmpty(queueIndexs)){

            String[] items = queueIndexs.split(",");
            if (items != null && items.length > 0) {
                for (String item : items) {
                    if (!TextUtils.isEmpty(item)) {
                        try{
                            Integer index = Integer.parseInt(item);
                            if (!indexs.contains(index)) {
                                indexs.add(index);
                            }
                        }catch (NumberFormatException e){
                            Log.e("AdsRemoteConfig","msg: "+item);
                        }
                    }
                }
            }
        }
        return indexs;
    }

    /**
     * Returns the pad or phone ID string for adType, depending on whether AppUtils reports a
     * tablet. Any AdType not listed falls through to default and returns the empty string. A
     * listed type whose field was never set returns null, so a caller has to allow for both null
     * and "".
     */
    public String getAdsIds(Context context, AdType adType) {
        boolean isTab = AppUtils.isTablet(context);
        String ids = "";
        switch (adType) {
            case AdTypeBannerAds:
                ids = isTab?getPadBannerIds():getPhoneBannerIds();
                break;
            case AdTypeInterstitialAds:
                ids =  isTab?getPadInterstitialIds():getPhoneInterstitialIds();
                break;
            case AdTypeHouseInterstitialAds:
                ids =  isTab?getPadHouseInterstitialIds():getPhoneHouseInterstitialIds();
                break;
            case AdTypeRewardedAds:
                ids =  isTab?getPadRewardIds():getPhoneRewardIds();
                break;
            default:
                break;
        }
        return ids;
    }


}
