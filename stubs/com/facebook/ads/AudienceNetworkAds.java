/*
 * Stand-in for Meta Audience Network's SDK entry (com.facebook.ads.AudienceNetworkAds), which is
 * not served: initialisation always succeeds and tells its listener on the main thread.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static volatile boolean initialized;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final boolean success;
        private final String message;

        InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {
        private InitListener initListener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            initListener = listener;
            return this;
        }

        public void initialize() {
            FullScreenAd.post(() -> {
                initialized = true;
                if (initListener != null) initListener.onInitialized(new InitResult(true, "Initialized"));
            });
        }
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /**
     * The context is ignored here; the library's builder uses it to set up the SDK.
     */
    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
