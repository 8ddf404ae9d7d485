package com.common.android.ads.platform.multiple.videonative;

import android.view.View;
import android.widget.VideoView;

import com.common.android.R;

import java.io.File;

/**
 * The image screen with a video first: plays the bean's downloaded video, then shows its card image
 * over it when the video ends (or when it cannot play). With no video on disk it shows the image.
 * A tap on the video opens the video's store link.
 */
public class DfpCustomCrossVideoInterstitialActivity extends DfpCustomCrossImageInterstitialActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.dfp_custom_cross_video_interstitial;
    }

    @Override
    protected boolean showCreative() {
        File video = mBean.getVideoFile(this);
        if (video == null || !video.exists()) {
            return showImage();
        }
        VideoView videoView = findViewById(R.id.cross_video);
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnClickListener(v -> onCreativeClicked(mBean.getVideoClickUrl()));
        videoView.setOnCompletionListener(mp -> showImage());
        videoView.setOnErrorListener((mp, what, extra) -> {
            showImage();
            return true;
        });
        videoView.setVideoPath(video.getAbsolutePath());
        videoView.start();
        return true;
    }
}
