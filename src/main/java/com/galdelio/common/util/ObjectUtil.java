package com.galdelio.common.util;

import java.lang.reflect.Field;

/**
 * Reads and writes an object's fields by name.
 */
public class ObjectUtil {

    /**
     * Value of the field named fieldName, or null when the object has no such field
     */
    public static Object getFieldValueByName(String fieldName, Object o) {
        try {
            Field field = o.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(o);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the String field named fieldName; nothing happens when the object has no such field
     */
    public static void setFiledValueByName(Object o, String fieldName, String value) {
        try {
            Field field = o.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(o, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
