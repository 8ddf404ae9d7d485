package com.common.android.ads.platform.multiple.videonative;

import android.text.TextUtils;

import com.common.android.utils.AppUtils;
import com.common.android.utils.MD5Util;
import com.google.gson.annotations.SerializedName;

/**
 * One cross-promotion creative: an item of the promo JSON that a DFP custom-format promo ad carries
 * in its "target_txt" asset, with its local state (downloaded, retries, app installed, times shown),
 * which the promo engine keeps in its cache file. The engine (promoad.PromoAdCreative) names it
 * creative.PromoCreative.
 */
public class DfpCustomPromo {
    /**
     * One image or gif.
     */
    public static final String TYPE_SINGLE_MEDIA = "single_media";
    /**
     * A gif and an image.
     */
    public static final String TYPE_DUAL_MEDIA = "dual_media";
    /**
     * A video interstitial: a video and its card image.
     */
    public static final String TYPE_VITIAL = "vitial";

    private static final int MAX_RETRY_COUNT = 3;

    @SerializedName("type")
    private String type;
    @SerializedName("rank")
    private int level;
    /**
     * Shows allowed while the engine's cache lasts (24 h); 0 or less means no limit.
     */
    @SerializedName("frequency")
    private int frequency;
    @SerializedName("store_id")
    private String packageName;
    @SerializedName("video_download_url")
    private String videoDownloadUrl;
    @SerializedName("image_download_url")
    private String imageDownloadUrl;
    @SerializedName("gif_download_url")
    private String gifDownloadUrl;
    @SerializedName("video_click_url")
    private String videoClickUrl;
    @SerializedName("image_click_url")
    private String imageClickUrl;

    private boolean downloaded = false;
    private boolean appInstalled = false;
    private int retryCount = 0;
    private int showedTimes = 0;

    /**
     * The same served item always gives the same uuid, so a cached copy and a new copy match.
     */
    public String getUuid() {
        return MD5Util.getValueEncodeByMD5(type + "|" + level + "|" + frequency + "|" + packageName + "|" + videoDownloadUrl
                + "|" + imageDownloadUrl + "|" + gifDownloadUrl + "|" + videoClickUrl + "|" + imageClickUrl);
    }

    public boolean isSameAs(DfpCustomPromo other) {
        return other != null && getUuid().equals(other.getUuid());
    }

    public String getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The file name of its main asset, for the logs.
     */
    public String getLabel() {
        return AppUtils.getFileNameFromUrl(TYPE_VITIAL.equals(type) ? getAssetUrl() : getMediaUrl());
    }

    /**
     * A video interstitial's video.
     */
    public String getAssetUrl() {
        return videoDownloadUrl;
    }

    /**
     * A video interstitial's card image.
     */
    public String getExtraAssetUrl() {
        return imageDownloadUrl;
    }

    /**
     * The gif, or the image when there is no gif.
     */
    public String getMediaUrl() {
        return TextUtils.isEmpty(gifDownloadUrl) ? imageDownloadUrl : gifDownloadUrl;
    }

    public String getExtraMediaUrl() {
        return imageDownloadUrl;
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    public String getImageClickUrl() {
        return imageClickUrl;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setAppInstalled(boolean appInstalled) {
        this.appInstalled = appInstalled;
    }

    public boolean canRetry() {
        return retryCount < MAX_RETRY_COUNT;
    }

    public void increaseRetryCount() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getShowedTimes() {
        return showedTimes;
    }

    public void updateShowedCounter() {
        showedTimes++;
    }

    private boolean isUnderFrequency() {
        return frequency <= 0 || showedTimes < frequency;
    }

    /**
     * Its files are on disk, the promoted app is not installed and it may still be shown.
     */
    public boolean isAvailableForShow() {
        return downloaded && !appInstalled && isUnderFrequency();
    }

    /**
     * Its files are still to be fetched, and it could be shown once they are.
     */
    public boolean needsPreload() {
        return !downloaded && !appInstalled && isUnderFrequency() && canRetry();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DfpCustomPromo && isSameAs((DfpCustomPromo) o);
    }

    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }

    @Override
    public String toString() {
        return "DfpCustomPromo{type=" + type + ", level=" + level + ", store_id=" + packageName + ", label=" + getLabel()
                + ", downloaded=" + downloaded + ", installed=" + appInstalled + ", showed=" + showedTimes + "/" + frequency + "}";
    }
}
