package com.common.android.analyticscenter.listener;

/**
 * The path by which the SDK's messages reach the game: UnitySendMessage(gameObject, method, param).
 */
public interface UnityMessageListener {
    void sendMessage(String className, String methodName, String parameter);
}
