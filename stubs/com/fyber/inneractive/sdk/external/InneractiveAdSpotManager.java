/*
 * Stand-in for Fyber's spot factory (com.fyber.inneractive.sdk.external.InneractiveAdSpotManager),
 * which is not served. A spot's request for a non-empty spot id fills and selects its last added
 * unit controller; an empty id fails with NO_FILL; results arrive on the main thread.
 */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return instance;
    }

    public InneractiveAdSpot createSpot() {
        return new Spot();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static class Spot implements InneractiveAdSpot {
        private RequestListener requestListener;
        private InneractiveUnitController lastController;
        private InneractiveUnitController selectedController;
        volatile boolean ready;

        @Override
        public void setRequestListener(RequestListener listener) {
            requestListener = listener;
        }

        @Override
        public void addUnitController(InneractiveUnitController controller) {
            lastController = controller;
            if (controller instanceof InneractiveFullscreenUnitController) {
                ((InneractiveFullscreenUnitController) controller).adSpot = this;
            } else if (controller instanceof InneractiveAdViewUnitController) {
                ((InneractiveAdViewUnitController) controller).adSpot = this;
            }
        }

        @Override
        public void requestAd(InneractiveAdRequest request) {
            post(() -> {
                // Fills for any non-empty spot id once a controller is added, with no network
                // request, while the library's fill depends on its server.
                ready = !TextUtils.isEmpty(request.getSpotId()) && lastController != null;
                selectedController = ready ? lastController : null;
                if (requestListener == null) return;
                if (ready) {
                    requestListener.onInneractiveSuccessfulAdRequest(this);
                } else {
                    requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
                }
            });
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public InneractiveUnitController getSelectedUnitController() {
            return selectedController;
        }
    }
}
