/*
 * Stand-in for Fyber's video content controller
 * (com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController), which is not
 * served.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    private VideoContentListener eventsListener;

    public void setEventsListener(VideoContentListener listener) {
        eventsListener = listener;
    }

    VideoContentListener getEventsListener() {
        return eventsListener;
    }
}
