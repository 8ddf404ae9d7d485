package com.common.android.beans;

/**
 * Microphone blow-detection report sent to the game as JSON: status "OK", "BLOWED" or "FAILED",
 * the measured value, and a message on failure.
 */
public class BlowingBean {
    public String status;
    public int value;
    public String message;

    public BlowingBean(String status, int value, String message) {
        this.status = status;
        this.value = value;
        this.message = message;
    }
}
