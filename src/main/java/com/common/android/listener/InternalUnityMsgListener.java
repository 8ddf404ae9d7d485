package com.common.android.listener;

/**
 * Messages from the SDK's own screens (such as a finished share) to the game.
 */
public interface InternalUnityMsgListener {
    void sendMessage(String className, String methodName, String parameter);
}
