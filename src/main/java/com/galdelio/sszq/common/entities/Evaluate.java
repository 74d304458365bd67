/*
 * Plain evaluation record with public type, time and user fields, plus three type string
 * constants.
 */
package com.galdelio.sszq.common.entities;

public class Evaluate {
    public String type;
    public String time;
    public String user_nickname;
    public String user_id;

    public static final String NONE = "none";
    public static final String LIKE = "like";
    public static final String UNLIKE = "unlike";
}
