/*
 * Stand-in for Fyber's full-screen controller
 * (com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController), which is not served:
 * show reports the impression, video completion, the reward, then dismissal, on the main thread;
 * the spot's ad is then used up.
 */
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

public class InneractiveFullscreenUnitController implements InneractiveUnitController {
    InneractiveAdSpotManager.Spot adSpot;
    private InneractiveFullscreenVideoContentController contentController;
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentController = controller;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    /**
     * The activity is ignored and nothing is drawn: the whole run, reward included, is reported in
     * one main-thread task, while the library shows the ad and reports dismissal when the user
     * closes it.
     */
    public void show(Activity activity) {
        InneractiveAdSpotManager.Spot spot = adSpot;
        boolean ready = spot != null && spot.isReady();
        if (spot != null) spot.ready = false;
        InneractiveAdSpotManager.post(() -> {
            if (eventsListener == null) return;
            if (!ready) {
                eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("Ad not ready"));
                return;
            }
            eventsListener.onAdImpression(spot);
            if (contentController != null && contentController.getEventsListener() != null) {
                contentController.getEventsListener().onCompleted();
            }
            if (rewardedListener != null) rewardedListener.onAdRewarded(spot);
            eventsListener.onAdDismissed(spot);
        });
    }
}
