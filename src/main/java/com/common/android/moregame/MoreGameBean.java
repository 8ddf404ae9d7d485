package com.common.android.moregame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "more_games" config: the button image and the promoted apps. The de-duplicated list keeps
 * the first app for each bundle id and is never null.
 */
public class MoreGameBean {
    public String btn_img;
    public List<AppsBean> apps = new ArrayList<>();

    private transient List<AppsBean> deduplicatedApps;

    public void deDuplicatedApps() {
        Map<String, AppsBean> unique = new LinkedHashMap<>();
        if (apps != null) {
            for (AppsBean app : apps) {
                if (app != null && !unique.containsKey(app.bundle_id)) {
                    unique.put(app.bundle_id, app);
                }
            }
        }
        deduplicatedApps = new ArrayList<>(unique.values());
    }

    public List<AppsBean> getDeduplicatedApps() {
        if (deduplicatedApps == null) {
            deDuplicatedApps();
        }
        return deduplicatedApps;
    }
}
