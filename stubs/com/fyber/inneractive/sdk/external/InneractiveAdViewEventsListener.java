/*
 * Stand-in for Fyber's banner events listener
 * (com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener), which is not served.
 */
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {
    /**
     * The stub banner calls only onAdImpression; the other events never fire here.
     */
    void onAdImpression(InneractiveAdSpot adSpot);

    void onAdClicked(InneractiveAdSpot adSpot);

    void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot);

    void onAdWillOpenExternalApp(InneractiveAdSpot adSpot);

    void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error);

    void onAdExpanded(InneractiveAdSpot adSpot);

    void onAdResized(InneractiveAdSpot adSpot);

    void onAdCollapsed(InneractiveAdSpot adSpot);
}
