/*
 * Checks how AdUnitEntry.createAdUnitEntry splits an entry: the prefix up to and including the
 * first dash, the vendor taken from that prefix, the id, and an extra after a bar.
 */
package com.common.android.ads.platform.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUnitEntryTest {

    @Test
    public void parsesVendorIdAndExtra() {
        // Only the first part after a bar becomes the extra; "dropped", after the second bar, is
        // lost.
        AdUnitEntry entry = AdUnitEntry.createAdUnitEntry("APPLOVIN-abc123|slot|dropped");
        assertEquals("APPLOVIN-", entry.getPrefix());
        assertEquals(AdVendor.APPLOVIN, entry.getVendor());
        assertEquals("abc123", entry.getAdUnitId());
        assertEquals("slot", entry.getExtra());
    }

    @Test
    public void unknownPrefixKeepsTheIdButNoVendor() {
        // The split falls at the first dash, so ca- is the prefix, and it names no vendor.
        AdUnitEntry entry = AdUnitEntry.createAdUnitEntry("ca-app-pub-1/2");
        assertEquals("ca-", entry.getPrefix());
        assertNull(entry.getVendor());
        assertEquals("app-pub-1/2", entry.getAdUnitId());
        // With no dash there is no id.
        assertNull(AdUnitEntry.createAdUnitEntry("nodash").getAdUnitId());
    }
}
