/*
 * Parses a vendor-tagged ad unit string into an entry and maps vendor prefixes to numeric codes
 * and back. createAdUnitEntry cuts the prefix first, resolves the vendor from it, then splits the
 * remainder into ID and extra.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

import com.common.android.utils.TLog;

public class AdUnitEntry {
    private AdVendor vendor = null;
    private String adUnitId = null;
    /**
     * Not set by createAdUnitEntry; stays -1 until setIndex is called.
     */
    private int index = -1;
    private String extra = null;
    private String prefix = null;

    // Expected format: "<VENDOR>-<adUnitId>|<extra>"
    public static AdUnitEntry createAdUnitEntry(String AdUnitIdVendor) {
        AdUnitEntry aue = new AdUnitEntry();
        // The prefix keeps its trailing dash so it compares directly with AdVendor names; a null
        // input throws at indexOf.
        aue.prefix = aue.parseIdPrefix(AdUnitIdVendor);
        aue.vendor = aue.parseVendorByPrefix(aue.prefix);
        String[] ids = aue.parseIDValues(AdUnitIdVendor, aue.prefix);
        // With no dash, vendor, adUnitId and extra all stay null; an unknown prefix leaves vendor
        // null but still fills the IDs.
        if (ids != null && ids.length > 0) {
            aue.adUnitId = ids[0];
            if (ids.length > 1) aue.extra = ids[1];
        }
        return aue;
    }

    private AdVendor parseVendorByPrefix(String vendorPrefix) {
        if (!TextUtils.isEmpty(vendorPrefix)) {
            for (AdVendor v : AdVendor.values()) {
                if (v.getVendorName().equals(vendorPrefix)) {
                    return v;
                }
            }
        }
        return null;
    }

    private String parseIdPrefix(String AdUnitIdVendor) {
        String prefix = null;
        // Only the first dash splits, so "ADMOB-ab-cd|x" gives prefix "ADMOB-" and keeps "ab-cd"
        // in the ID.
        int splitIdx = AdUnitIdVendor.indexOf("-");
        if (splitIdx != -1) {
            prefix = AdUnitIdVendor.substring(0, splitIdx + 1);
            TLog.i("prefix====", prefix);
        }
        return prefix;
    }

    private String[] parseIDValues(String AdUnitIdVendor, String prefix) {
        String[] values = null;
        if (prefix != null) {
            // The pipe is escaped because split takes a regex; "ab|x" gives ["ab", "x"], and an
            // empty remainder gives [""].
            values = AdUnitIdVendor.substring(prefix.length()).split("\\|");
        }
        return values;
    }


    public AdVendor getVendor() {
        return vendor;
    }

    public void setVendor(AdVendor vendor) {
        this.vendor = vendor;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }


    /**
     * Same prefix match as parseVendorByPrefix but returns the code, e.g. "FAN-123" gives 2; -1
     * when there is no dash or no match.
     */
    public static int paraseVendorCode(String vendor_id) {
        AdUnitEntry entry = AdUnitEntry.createAdUnitEntry(vendor_id);
        String prefix = entry.prefix;
        if (!TextUtils.isEmpty(prefix)) {
            for (AdVendor ven : AdVendor.values()) {
                if (ven.getVendorName().equals(prefix)) {
                    return ven.getVendorCode();
                }
            }
        }
        return -1;
    }

    /**
     * Reverse lookup, e.g. 5 gives "ADMOB-"; an unknown code gives an empty string.
     */
    public static String getVendorKey(int code) {
        for (AdVendor ven : AdVendor.values()) {
            if (ven.getVendorCode() == code) {
                return ven.getVendorName();
            }
        }
        return "";
    }

    protected String paraseForAppID(String vendor_appid) {
        return "";
    }
}
