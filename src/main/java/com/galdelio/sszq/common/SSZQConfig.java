/*
 * Shared constants: location-test intervals and the HTTP timeout in milliseconds, the two markers
 * that bracket replaceable text, distance and accuracy thresholds, the retry pause after a failed
 * fetch, and an image key.
 */
package com.galdelio.sszq.common;

public class SSZQConfig {

    /**
     * 定位测试时，短间隔
     */
    public static final long POSITION_SHORT_INTERVAL                 = 5 * 1000;
    public static final long POSITION_HTTP_TIME_OUT                  = 15 * 1000;

    /**
     * 定位测试时，长间隔
     */
    public static final long POSITION_LONG_INTERVAL                  = 30 * 1000;



    public static final String REPLACE_START                         = "[[";
    public static final String REPLACE_END                           = "]]";

    public static final int ANSWER_DISTANCE                = 1000;
    /**
     * failed to get data, it should sleep and stand by
     */
    public static final int FAILED_SLEEP                   = 10 * 1000;

    public static final String SHOP_ERROR_CORRECTION_EXAMPLE_IMG_KEY = "FmiguR4nf-QrIW5q-k4dv_GnXo-m";

    public static final float REQUIREMENT_ACCURACY                   = 500f;

}
