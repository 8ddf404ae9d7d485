/*
 * Opens each house-ad screen activity directly, with no game or network. A test puts a bean into
 * AdmobNativeBridge or DfpCustomCrossAdBridge under a unit id and writes the creative files the
 * screen looks for. It then builds the screen with that id as its UNIT_ID extra and clicks or
 * backs out. Both listeners append to one reports list, so the full order of impression, click and
 * close for a screen is checked. tearDown takes every used id out of both bridges, clears
 * APP_FILES_DIR and destroys CustomActivityManager, because the bridges keep beans between tests.
 */
package com.common.android.ads.platform.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.common.android.R;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossAdBridge;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossBean;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossImageInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomTemplateAdsListener;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import creative.PromoCreative;

@RunWith(RobolectricTestRunner.class)
public class HouseAdScreensTest {
    /**
     * Never fetched; only the file names derived from these urls matter.
     */
    private static final String VIDEO_URL = "http://localhost/house/FOOD1-video.mp4";
    private static final String IMAGE_URL = "http://localhost/house/FOOD1-card.png";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by both listeners, so reports keep a single order across all callbacks.
     */
    private final List<String> reports = new ArrayList<>();

    private final AdmobNativeAdsListener nativeListener = new AdmobNativeAdsListener() {
        @Override
        public void onAdmobNativeAdsImpression(String id) {
            reports.add("impression " + id);
        }

        @Override
        public void onAdmobNatvieAdsClose(String id) {
            reports.add("close " + id);
        }
    };

    private final DfpCustomTemplateAdsListener crossListener = new DfpCustomTemplateAdsListener() {
        @Override
        public void onCustomCrossAdsImpression(String id) {
            reports.add("impression " + id);
        }

        @Override
        public void onCustomCrossAdsClick(String id) {
            reports.add("click " + id);
        }

        @Override
        public void onCustomCrossAdsClose(String id) {
            reports.add("close " + id);
        }
    };

    @After
    public void tearDown() {
        for (String id : Arrays.asList("native-unit", "video-unit", "image-unit", "missing-unit")) {
            AdmobNativeBridge.getInstance().removeNativeBean(id);
            DfpCustomCrossAdBridge.getInstance().removeNativeBean(id);
        }
        BaseInternalManager.APP_FILES_DIR = null;
        CustomActivityManager.destroy();
    }

    /**
     * setup() runs create, start and resume, so the screen is on display when it returns.
     */
    private <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, String id) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("UNIT_ID", id)).setup();
    }

    /**
     * Creates the parent folders and writes a single byte, which is enough for the screens here.
     */
    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
    }

    /**
     * Answers getText from the map, so any name the map lacks gives null; destroy does nothing.
     */
    private static NativeCustomFormatAd customFormatAd(Map<String, String> texts) {
        return new NativeCustomFormatAd() {
            @Override
            public CharSequence getText(String assetName) {
                return texts.get(assetName);
            }

            @Override
            public void destroy() {
            }
        };
    }

    @Test
    public void admobNativeScreenShowsTheAdAndReportsImpressionAndClose() {
        NativeAd[] loaded = new NativeAd[1];
        // The loader's callback keeps the ad in loaded[0]; idling the main looper lets the load
        // finish before the array is read.
        new AdLoader.Builder(app, "ca-app-pub-1/native").forNativeAd(ad -> loaded[0] = ad).build().loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        AdmobNativeBridge.getInstance().addNativeBean(new AdmobNativeBean("native-unit", nativeListener, loaded[0]));

        ActivityController<AdmobNativeInterstitialActivity> screen = open(AdmobNativeInterstitialActivity.class, "native-unit");
        // The loaded ad's headline is the unit id the loader was given.
        assertEquals("ca-app-pub-1/native", ((TextView) screen.get().findViewById(R.id.native_headline)).getText().toString());
        screen.get().findViewById(R.id.house_ad_close).performClick();

        assertTrue(screen.get().isFinishing());
        assertEquals(Arrays.asList("impression native-unit", "close native-unit"), reports);
    }

    @Test
    public void customVideoScreenPlaysTheVideoThenTheCardAndReportsClickAndClose() throws IOException {
        // where SingleInterstitial downloads them: getFilesDir()/MD5(url) + extension
        File video = new File(app.getFilesDir(), MD5Util.encodeByMD5(VIDEO_URL) + ".mp4");
        write(video);
        write(new File(app.getFilesDir(), MD5Util.encodeByMD5(IMAGE_URL) + ".png"));
        DfpCustomCrossAdBridge.getInstance().addNativeBean(new DfpCustomCrossBean("video-unit", crossListener,
                customFormatAd(Map.of("video_url", VIDEO_URL, "image_url", IMAGE_URL))));

        ActivityController<DfpCustomCrossVideoInterstitialActivity> screen = open(DfpCustomCrossVideoInterstitialActivity.class, "video-unit");
        VideoView videoView = screen.get().findViewById(R.id.cross_video);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        // The click is reported; completion then swaps the video for the card image.
        videoView.performClick();
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.cross_image).getVisibility());
        screen.get().findViewById(R.id.house_ad_close).performClick();

        assertEquals(Arrays.asList("impression video-unit", "click video-unit", "close video-unit"), reports);
    }

    @Test
    public void customImageScreenShowsTheImageAndWithoutAFileOnlyCloses() throws IOException {
        // Only image-unit's file is written; missing-unit names a url that has no file.
        write(new File(app.getFilesDir(), MD5Util.encodeByMD5(IMAGE_URL) + ".png"));
        DfpCustomCrossAdBridge.getInstance().addNativeBean(new DfpCustomCrossBean("image-unit", crossListener,
                customFormatAd(Map.of("image_url", IMAGE_URL))));
        DfpCustomCrossAdBridge.getInstance().addNativeBean(new DfpCustomCrossBean("missing-unit", crossListener,
                customFormatAd(Map.of("image_url", "http://localhost/house/never-downloaded.png"))));

        ActivityController<DfpCustomCrossImageInterstitialActivity> screen = open(DfpCustomCrossImageInterstitialActivity.class, "image-unit");
        // A back press closes the screen like the close button does, reporting close.
        screen.get().onBackPressed();
        // With no image file, this screen finishes as soon as it opens, reporting close without an
        // impression.
        ActivityController<DfpCustomCrossImageInterstitialActivity> empty = open(DfpCustomCrossImageInterstitialActivity.class, "missing-unit");

        assertTrue(screen.get().isFinishing() && empty.get().isFinishing());
        assertEquals(Arrays.asList("impression image-unit", "close image-unit", "close missing-unit"), reports);
    }

    @Test
    public void promoOnTheVideoScreenShowsTheFileThePromoEngineSaved() throws IOException {
        // APP_FILES_DIR is static; it is set here to a MkSDK folder under files and reset to null
        // in tearDown.
        BaseInternalManager.APP_FILES_DIR = new File(app.getFilesDir(), "MkSDK");
        // The url has an upper-case extension, yet the saved file below ends in .png.
        String imageUrl = "http://localhost/house/FOOD2-card.PNG";
        PromoCreative promo = new Gson().fromJson("{\"type\":\"vitial\",\"rank\":1,\"store_id\":\"com.other.game\",\"image_download_url\":\""
                + imageUrl + "\"}", PromoCreative.class);
        // the engine saves under APP_FILES_DIR with the extension in lower case
        write(new File(BaseInternalManager.APP_FILES_DIR, MD5Util.getValueEncodeByMD5(imageUrl) + ".png"));
        // The bean is keyed by the promo's own uuid, which is also the UNIT_ID the screen is
        // opened with.
        DfpCustomCrossAdBridge.getInstance().addNativeBean(new DfpCustomCrossBean(promo.getUuid(), crossListener, promo));

        ActivityController<DfpCustomCrossVideoInterstitialActivity> screen = open(DfpCustomCrossVideoInterstitialActivity.class, promo.getUuid());
        // This promo has an image but no video url, so the video screen shows the card.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.cross_image).getVisibility());
        screen.get().findViewById(R.id.house_ad_close).performClick();

        assertEquals(Arrays.asList("impression " + promo.getUuid(), "close " + promo.getUuid()), reports);
        // The uuid is not in tearDown's list, so this test removes its own bean.
        DfpCustomCrossAdBridge.getInstance().removeNativeBean(promo.getUuid());
    }
}
