package com.galdelio.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Device, system and ROM information.
 */
public class SystemUtil {

    /**
     * An id made from the device's build values, the same on every call on one device
     */
    public static String getCustomDeviceId() {
        String buildInfo = Build.BRAND + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
                + Build.DEVICE + Build.BOARD + Build.HARDWARE;
        return UUID.nameUUIDFromBytes(buildInfo.getBytes()).toString();
    }

    /**
     * Maker and model, e.g. "Xiaomi MI 8"
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Free space on the external storage, in MB
     */
    public static long getSDFreeSize() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return sf.getAvailableBytes() / 1024 / 1024;
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isFlyme() {
        return Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * Whether the app's language is Chinese
     */
    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static void vibrate(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Vibrates in the pattern (off, on, off, ... in ms); with isRepeat it repeats from the start
     */
    public static void vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, isRepeat ? 0 : -1);
    }

    /**
     * A system property (android.os.SystemProperties is hidden, so it is read by reflection);
     * null when it cannot be read
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
