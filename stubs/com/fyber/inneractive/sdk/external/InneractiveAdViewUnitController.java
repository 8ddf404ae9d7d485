/*
 * Stand-in for Fyber's banner controller
 * (com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController), which is not served:
 * binding puts a plain View into the container and reports the impression on the main thread.
 */
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController implements InneractiveUnitController {
    InneractiveAdSpotManager.Spot adSpot;
    private InneractiveAdViewEventsListener eventsListener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        eventsListener = listener;
    }

    public void bindView(ViewGroup container) {
        container.removeAllViews();
        container.addView(new View(container.getContext()));
        InneractiveAdSpotManager.post(() -> {
            if (eventsListener != null) eventsListener.onAdImpression(adSpot);
        });
    }
}
