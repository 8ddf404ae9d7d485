/*
 * Stand-in for Fyber's video listener (com.fyber.inneractive.sdk.external.VideoContentListener),
 * which is not served.
 */
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int seconds, int totalDuration);

    void onCompleted();

    void onPlayerError();
}
