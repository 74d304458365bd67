package com.galdelio.common.util;

import java.text.DecimalFormat;

/**
 * Number formatting and distances.
 */
public class NumberUtil {

    // Mean earth radius in metres
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * Text of a byte count in B, KB, MB or GB, e.g. 1536 gives "1.50KB"
     */
    public static String FormatByteSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * A byte count in the unit sizeType names (1 B, 2 KB, 3 MB, 4 GB), rounded to two decimals
     */
    public static double FormatByteSize(long size, int sizeType) {
        double value;
        switch (sizeType) {
            case 2:
                value = size / 1024.0;
                break;
            case 3:
                value = size / (1024.0 * 1024);
                break;
            case 4:
                value = size / (1024.0 * 1024 * 1024);
                break;
            default:
                value = size;
                break;
        }
        return Math.round(value * 100) / 100.0;
    }

    /**
     * A whole number without ".0" (5.0 gives "5"), any other number as it is (1.53 gives "1.53")
     */
    public static String doubleTrans(double d) {
        if (d == Math.rint(d)) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }

    /**
     * Distance in metres between two points given as longitude, latitude (degrees)
     */
    public static double getDistance(Double lng1, Double lat1, Double lng2, Double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2) - Math.toRadians(lng1);
        // haversine formula
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    /**
     * Drops trailing zeros after the decimal point, then a trailing dot: "1.50" gives "1.5",
     * "2.0" gives "2", "100" stays "100"
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }
}
