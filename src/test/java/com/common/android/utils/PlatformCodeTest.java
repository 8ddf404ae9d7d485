/*
 * Checks PlatformCode's three lookups from a platform code to a store package, a store name and a
 * short store name, including the codes that give null or a fallback.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformCodeTest {

    @Test
    public void storeLookupsByCode() {
        assertEquals("com.android.vending", PlatformCode.getAppStorePkgNameByCode(PlatformCode.GOOGLEPLAY));
        // One code can map to several store packages joined by "|".
        assertEquals("com.oppo.market|com.heytap.market", PlatformCode.getAppStorePkgNameByCode(PlatformCode.OPPO));
        assertNull(PlatformCode.getAppStorePkgNameByCode(PlatformCode.AMAZON));
        assertEquals("gp", PlatformCode.getAppStoreNameByCode(32));
        assertEquals("xiaomi", PlatformCode.getAppStoreNameByCode(39));
        assertNull(PlatformCode.getAppStoreNameByCode(PlatformCode.TAPTAP));
        assertEquals("amz", PlatformCode.getAppStoreShortNameByCode(33));
        // An unknown code such as 999 gives "gp" as its short name, whereas the name lookup gives
        // null for a code it has no entry for.
        assertEquals("gp", PlatformCode.getAppStoreShortNameByCode(999));
    }
}
