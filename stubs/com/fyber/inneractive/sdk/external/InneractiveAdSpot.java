/*
 * Stand-in for Fyber's ad spot (com.fyber.inneractive.sdk.external.InneractiveAdSpot), which is
 * not served.
 */
package com.fyber.inneractive.sdk.external;

/**
 * Declares no destroy(), which the library's spot has.
 */
public interface InneractiveAdSpot {
    interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    void setRequestListener(RequestListener listener);

    void addUnitController(InneractiveUnitController controller);

    void requestAd(InneractiveAdRequest request);

    boolean isReady();

    InneractiveUnitController getSelectedUnitController();
}
