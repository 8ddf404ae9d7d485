/*
 * Checks how AdDFF normalizes the max ad content rating and the child-directed tag, and that the
 * designed-for-family check needs tag 1 together with the rating written exactly as "G".
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDFFTest {

    @Test
    public void ratingIsNormalisedToAKnownUpperCaseValue() {
        AdDFF dff = new AdDFF();
        // A new instance reports "T" before any rating is set.
        assertEquals("T", dff.getMaxAdContentRating());
        dff.setMaxAdContentRating("pg");
        assertEquals("PG", dff.getMaxAdContentRating());
        // An unknown rating and null both read back as "G".
        dff.setMaxAdContentRating("X");
        assertEquals("G", dff.getMaxAdContentRating());
        dff.setMaxAdContentRating(null);
        assertEquals("G", dff.getMaxAdContentRating());
    }

    @Test
    public void childDirectedTagKeepsKnownValuesAndTurnsOthersOn() {
        AdDFF dff = new AdDFF();
        // The values 0, 1 and -1 are kept as given, while any other value such as 7 reads back as
        // 1.
        for (int known : new int[]{0, 1, -1}) {
            dff.setTagForChildDirectedTreatment(known);
            assertEquals(known, dff.getTagForChildDirectedTreatment());
        }
        dff.setTagForChildDirectedTreatment(7);
        assertEquals(1, dff.getTagForChildDirectedTreatment());
    }

    @Test
    public void designedForFamilyNeedsTheRawTagAndRating() {
        AdDFF dff = new AdDFF();
        dff.setTagForChildDirectedTreatment(1);
        dff.setMaxAdContentRating("g");
        // Although the getter shows "g" as "G", the family check fails, so it looks at the rating
        // as it was set and not at its normalized form.
        assertFalse(dff.isDesignForFamily());
        dff.setMaxAdContentRating("G");
        assertTrue(dff.isDesignForFamily());
    }
}
