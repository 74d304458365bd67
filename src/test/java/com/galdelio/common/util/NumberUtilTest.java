/*
 * Checks NumberUtil's distance between two points given longitude first, the trimming of zeros
 * after a decimal dot, and the byte-size formatting that picks B, KB, MB or GB.
 */
package com.galdelio.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberUtilTest {

    @Test
    public void distanceIsInMetresWithLongitudeFirst() {
        // one degree of latitude is about 111.2 km
        assertEquals(111195, NumberUtil.getDistance(116.0, 39.0, 116.0, 40.0), 600);
        // one degree of longitude at latitude 40 is about 85.2 km
        assertEquals(85180, NumberUtil.getDistance(116.0, 40.0, 117.0, 40.0), 600);
        // The same point twice gives a distance of zero.
        assertEquals(0, NumberUtil.getDistance(116.4, 39.9, 116.4, 39.9), 0.001);
    }

    @Test
    public void numbersLoseTrailingZerosOnlyAfterTheDot() {
        // Only zeros after the dot go, and the dot with them when nothing is left; "100" keeps its
        // zeros.
        assertEquals("1.5", NumberUtil.subZeroAndDot("1.500"));
        assertEquals("2", NumberUtil.subZeroAndDot("2.0"));
        assertEquals("100", NumberUtil.subZeroAndDot("100"));
        // A whole double prints with no ".0".
        assertEquals("5", NumberUtil.doubleTrans(5.0));
        assertEquals("1.53", NumberUtil.doubleTrans(1.53));
    }

    @Test
    public void byteSizesAreShownInTheLargestFittingUnit() {
        assertEquals("500B", NumberUtil.FormatByteSize(500));
        // 1536 / 1024 = 1.5, shown with two decimals as KB.
        assertEquals("1.50KB", NumberUtil.FormatByteSize(1536));
        assertEquals("3.00MB", NumberUtil.FormatByteSize(3 * 1024 * 1024));
        // The long literal keeps 2 GB, which is 2^31, from overflowing int arithmetic.
        assertEquals("2.00GB", NumberUtil.FormatByteSize(2L * 1024 * 1024 * 1024));
        // sizeType 3 is MB
        assertEquals(1.5, NumberUtil.FormatByteSize(1536 * 1024, 3), 0);
    }
}
