package com.common.android.mkcustomevent;

import android.text.TextUtils;

import com.common.android.base.adunit.AdUnitConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Mintegral custom event's server parameter, a JSON object:
 * {"appId":"..","appKey":"..","unitId":"..","placementId":".."} (placementId may be left out).
 */
public class MintegralServerParameter {

    /**
     * Null when the parameter is not such an object or lacks the app id, app key or unit id.
     */
    public static AdUnitConfig parseFromServerParameter(String parameter) {
        try {
            JSONObject json = new JSONObject(parameter);
            AdUnitConfig config = new AdUnitConfig();
            config.setAppId(json.optString("appId"));
            config.setAppKey(json.optString("appKey"));
            config.setAdUnit(json.optString("unitId"));
            config.setAdSlot(json.optString("placementId"));
            config.setAdVendorName("MINTEGRAL-");
            if (TextUtils.isEmpty(config.getAppId()) || TextUtils.isEmpty(config.getAppKey()) || TextUtils.isEmpty(config.getAdUnit())) {
                return null;
            }
            return config;
        } catch (JSONException e) {
            return null;
        }
    }
}
