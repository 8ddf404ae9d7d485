package com.common.android.datasync;

/**
 * Links an account (MD5) and an app (MD5 of its package name) to a user id on the server.
 */
public class GPAccount {
    private String account;
    private String userID;
    private String appPkgName;

    public GPAccount(String account, String userID, String appPkgName) {
        this.account = account;
        this.userID = userID;
        this.appPkgName = appPkgName;
    }

    public String getAccount() {
        return account;
    }

    public String getUserID() {
        return userID;
    }

    public String getAppPkgName() {
        return appPkgName;
    }
}
