/*
 * Every getter picks its source by whether dfpCustomPromo is set: the promo creative when present,
 * otherwise the custom-format ad's text assets. getVideoFile and getImageFile choose a URL that
 * way and pass it to getCachedFile, which turns it into a path in one of two directories by the
 * same test. The id and listener are fixed at construction and are what the screens read; the ad
 * unit is kept only for toString.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.MD5Util;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.io.File;

/**
 * What a cross-promotion screen shows: either a DFP custom-format ad (assets "video_url",
 * "image_url", "video_click_url", "image_click_url"), whose files SingleInterstitial saves in
 * getFilesDir() as MD5(url) + extension, or a promo creative, whose files the promo engine saves in
 * BaseInternalManager.APP_FILES_DIR as MD5(url) + lower-case extension. The listener hears the
 * screen's impression, click and close.
 */
public class DfpCustomCrossBean {
    private final String id;
    private final DfpCustomTemplateAdsListener listener;
    /**
     * Each constructor sets only one of these two, so the other stays null.
     */
    private NativeCustomFormatAd nativeCustomTemplateAd;
    private DfpCustomPromo dfpCustomPromo;
    /**
     * Read only by toString.
     */
    private String adUnit;

    public DfpCustomCrossBean(String id, DfpCustomTemplateAdsListener listener, NativeCustomFormatAd nativeCustomTemplateAd) {
        this.id = id;
        this.listener = listener;
        this.nativeCustomTemplateAd = nativeCustomTemplateAd;
    }

    public DfpCustomCrossBean(String uuid, DfpCustomTemplateAdsListener listener, DfpCustomPromo dfpCustomPromo) {
        this.id = uuid;
        this.listener = listener;
        this.dfpCustomPromo = dfpCustomPromo;
    }

    public String getId() {
        return id;
    }

    public DfpCustomTemplateAdsListener getListener() {
        return listener;
    }

    public NativeCustomFormatAd getNativeCustomTemplateAd() {
        return nativeCustomTemplateAd;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * Gives null when the bean has no custom-format ad or the asset is absent, so the file getters
     * then return null through getCachedFile and the click getters return null.
     */
    private String getText(String assetName) {
        CharSequence text = nativeCustomTemplateAd == null ? null : nativeCustomTemplateAd.getText(assetName);
        return text == null ? null : text.toString();
    }

    public File getVideoFile(Context context) {
        return getCachedFile(context, dfpCustomPromo != null ? dfpCustomPromo.getAssetUrl() : getText("video_url"));
    }

    public File getImageFile(Context context) {
        if (dfpCustomPromo == null) {
            return getCachedFile(context, getText("image_url"));
        }
        // Uses the video card image first; when that URL is empty it falls back to getMediaUrl,
        // which gives the gif if there is one, so a gif-only promo still gets a file.
        String url = dfpCustomPromo.getExtraAssetUrl();
        return getCachedFile(context, TextUtils.isEmpty(url) ? dfpCustomPromo.getMediaUrl() : url);
    }

    public String getVideoClickUrl() {
        return dfpCustomPromo != null ? dfpCustomPromo.getVideoClickUrl() : getText("video_click_url");
    }

    public String getImageClickUrl() {
        return dfpCustomPromo != null ? dfpCustomPromo.getImageClickUrl() : getText("image_click_url");
    }

    /**
     * Returns null for an empty URL and never checks that the file exists, so the screens test
     * exists() themselves.
     */
    private File getCachedFile(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (dfpCustomPromo != null) {
            // Gives null until initAppDirs has set APP_FILES_DIR, so a promo screen opened before
            // then has nothing to show.
            return BaseInternalManager.APP_FILES_DIR == null ? null : new File(AppUtils.getCachedFilePathByUrl(context, url));
        }
        String name = AppUtils.getFileNameFromUrl(url);
        // The extension is kept with its dot: a file name of "clip.mp4" gives ".mp4" and the file
        // MD5(url) + ".mp4", while a name with no dot gives a bare MD5 name.
        String ext = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".")) : "";
        return new File(context.getFilesDir(), MD5Util.encodeByMD5(url) + ext);
    }

    @Override
    public String toString() {
        return "DfpCustomCrossBean{id=" + id + ", adUnit=" + adUnit + ", ad=" + nativeCustomTemplateAd + ", promo=" + dfpCustomPromo + "}";
    }
}
