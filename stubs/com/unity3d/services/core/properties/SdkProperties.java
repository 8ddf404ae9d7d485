/*
 * Stand-in for Unity Ads' SDK state (com.unity3d.services.core.properties.SdkProperties), which
 * is not served.
 */
package com.unity3d.services.core.properties;

/**
 * Holds the shared initialisation state that the UnityAds stub sets and reads.
 */
public class SdkProperties {
    public enum InitializationState { NOT_INITIALIZED, INITIALIZING, INITIALIZED_SUCCESSFULLY, INITIALIZED_FAILED }

    private static volatile InitializationState currentState = InitializationState.NOT_INITIALIZED;

    public static InitializationState getCurrentInitializationState() {
        return currentState;
    }

    public static void setCurrentInitializationState(InitializationState state) {
        currentState = state;
    }
}
