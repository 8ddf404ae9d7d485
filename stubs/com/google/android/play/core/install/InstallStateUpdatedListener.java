/*
 * Stand-in for Play Core's install-progress listener; no install runs here, so it is never called.
 */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
}
