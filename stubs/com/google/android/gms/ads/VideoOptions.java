/*
 * Stand-in for Google Mobile Ads' VideoOptions (com.google.android.gms.ads), which is not served:
 * takes whether native video starts muted and keeps nothing (the stand-in's native ads have no
 * video).
 */
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
