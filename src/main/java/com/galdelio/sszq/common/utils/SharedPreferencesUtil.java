package com.galdelio.sszq.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's key-value settings in one SharedPreferences file. init must be called once (the
 * application does it in onCreate) before any other method.
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "sszq_sp";

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    protected static SharedPreferences getSP() {
        return sp;
    }

    protected static SharedPreferences.Editor getEditor() {
        return sp.edit();
    }

    public static void save(String key, String value) {
        getEditor().putString(key, value).commit();
    }

    public static void save(String key, boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

    public static void save(String key, long value) {
        getEditor().putLong(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public static boolean contains(String key) {
        return sp.contains(key);
    }

    public static void remove(String key) {
        getEditor().remove(key).commit();
    }

    public static void removeAll() {
        getEditor().clear().commit();
    }

    /**
     * The last saved position as [lng, lat], or null if none was saved. The app stores it under
     * "lastLocation" as "lat:lng".
     */
    public static List<Double> getLastLocation() {
        String latLng = sp.getString("lastLocation", null);
        if (latLng == null) {
            return null;
        }
        String[] ll = latLng.split(":");
        List<Double> location = new ArrayList<>();
        location.add(Double.valueOf(ll[1]));
        location.add(Double.valueOf(ll[0]));
        return location;
    }

    /**
     * Whether answers of this activity were committed and are kept here, as the activity's JSON
     * under its activity id, until they are uploaded.
     */
    public static boolean isCommitUA(String activityId) {
        return !TextUtils.isEmpty(sp.getString(activityId, null));
    }
}
