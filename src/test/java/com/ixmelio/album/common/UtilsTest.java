package com.ixmelio.album.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void crc64KeyIsStableAcrossRuns() {
        // CRC-64 (ECMA, reflected, no final xor) of the standard check input
        assertEquals(0x66A2364420E6C605L, Utils.crc64Long("123456789".getBytes()));
    }

    @Test
    public void onlyConsecutiveSlotsFormASeries() {
        assertTrue(Utils.isSeriesArray(new int[] {3, 4, 5}));
        assertFalse(Utils.isSeriesArray(new int[] {3, 5}));
    }
}
