package com.common.android.datasync;

/**
 * A user's backed-up data on the server: the game's data string and when it was saved (ms). The
 * field names are the server's keys.
 */
public class UserProfile {
    private String profile;
    private Long timestamp;

    public UserProfile() {
    }

    public UserProfile(String profile, Long timestamp) {
        this.profile = profile;
        this.timestamp = timestamp;
    }

    public String getProfile() {
        return profile;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
