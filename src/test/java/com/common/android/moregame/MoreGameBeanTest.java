/*
 * Checks that a MoreGameBean parsed from JSON through AppUtils offers a deduplicated app list that
 * keeps the first entry for each bundle_id. The raw list must stay whole, the deduplicated view
 * must be left out of the serialized JSON, and null apps must give an empty view.
 */
package com.common.android.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.android.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreGameBeanTest {

    @Test
    public void deduplicatedAppsKeepTheFirstAppOfEachBundleId() {
        String json = "{\"btn_img\":\"b.png\",\"apps\":[{\"bundle_id\":\"a\",\"icon\":\"1\"},"
                + "{\"bundle_id\":\"b\",\"icon\":\"2\"},{\"bundle_id\":\"a\",\"icon\":\"3\"}]}";
        MoreGameBean bean = AppUtils.fromJson(json, MoreGameBean.class);
        // Of the apps a, b, a, the second a (icon 3) is dropped, which leaves 2.
        assertEquals(2, bean.getDeduplicatedApps().size());
        assertEquals("1", bean.getDeduplicatedApps().get(0).icon);
        assertEquals("b", bean.getDeduplicatedApps().get(1).bundle_id);
        assertEquals(3, bean.apps.size());
        assertFalse(AppUtils.toJson(bean).contains("deduplicated"));

        assertTrue(AppUtils.fromJson("{\"apps\":null}", MoreGameBean.class).getDeduplicatedApps().isEmpty());
    }
}
