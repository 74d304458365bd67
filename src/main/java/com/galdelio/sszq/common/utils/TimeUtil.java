package com.galdelio.sszq.common.utils;

import android.content.Context;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers. The server sends times as UTC strings such as "2018-03-01T08:30:00.000Z"; a pattern
 * ending in a literal 'Z' is read as UTC, everything else in the device time zone.
 */
public class TimeUtil {

    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    //taps closer together than this count as one
    private static final long MIN_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    public static String TimeMillisToTime(long timeMillis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Milliseconds of a UTC time string, or 0 if it is empty or cannot be read.
     */
    public static long UTCTimeToTimeMillis(String utcTime) {
        Date date = parse(utcTime, UTC_FORMAT);
        return date == null ? 0 : date.getTime();
    }

    /**
     * Re-formats a time string, e.g. a UTC string into "MM-dd HH:mm" of the device time zone.
     * Returns "" if the string cannot be read.
     */
    public static String convertDateStringFormat(String time, String fromFormat, String toFormat) {
        Date date = parse(time, fromFormat);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(toFormat, Locale.getDefault()).format(date);
    }

    /**
     * The time as a Calendar of the device time zone, or null if it cannot be read.
     */
    public static Calendar convertStringToCalendar(String time, String format) {
        Date date = parse(time, format);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date addDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Calendar days from date1 to date2 in the device time zone, e.g. Mar 1 23:00 to Mar 2 01:00
     * is 1. Negative when date2 is the earlier day.
     */
    public static int differentDays(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        // Local midnight as a UTC day count, so daylight saving shifts do not matter.
        long day1 = (cal1.getTimeInMillis() + cal1.get(Calendar.ZONE_OFFSET) + cal1.get(Calendar.DST_OFFSET)) / 86400000L;
        long day2 = (cal2.getTimeInMillis() + cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET)) / 86400000L;
        return (int) (day2 - day1);
    }

    public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    /**
     * An answering window as "today 08:00-10:00", "tomorrow 08:00-10:00" or "03-05 08:00-10:00",
     * the day taken from the start and compared with the server time. Returns "" if a time cannot
     * be read.
     */
    public static String getPermissionTime(Context context, String startTime, String endTime, String format) {
        Calendar start = convertStringToCalendar(startTime, format);
        Calendar end = convertStringToCalendar(endTime, format);
        if (start == null || end == null) {
            return "";
        }
        int days = differentDays(new Date(SSZQBaseApplication.serverTime), start.getTime());
        String day;
        if (days == 0) {
            day = context.getString(R.string.today);
        } else if (days == 1) {
            day = context.getString(R.string.tomorrow);
        } else {
            day = TimeMillisToTime(start.getTimeInMillis(), "MM-dd");
        }
        return day + " " + TimeMillisToTime(start.getTimeInMillis(), "HH:mm")
                + "-" + TimeMillisToTime(end.getTimeInMillis(), "HH:mm");
    }

    /**
     * True when called again within MIN_CLICK_INTERVAL of the last accepted call.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    private static Date parse(String time, String format) {
        if (time == null || time.isEmpty()) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        if (format.endsWith("'Z'")) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
