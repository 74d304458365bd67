/*
 * Tests TimeUtil's handling of server UTC strings with the JVM default zone fixed to
 * Asia/Shanghai, eight hours ahead of UTC, so each expected local time is the UTC time plus 8
 * hours. The zone found before each test is put back after it, so the change does not leak into
 * other tests in the same JVM.
 */
package com.galdelio.sszq.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilTest {

    /**
     * The Z is a quoted literal, so the pattern carries no zone; the expected 16:30 for 08:30Z
     * shows the text is read as UTC.
     */
    private static final String UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private TimeZone deviceZone;

    @Before
    public void inShanghai() {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void serverUtcTimesAreShownInTheDeviceZone() {
        // 08:30 UTC on 2018-03-01 is 1519893000000 ms since the epoch and 16:30 in Shanghai.
        assertEquals(1519893000000L, TimeUtil.UTCTimeToTimeMillis("2018-03-01T08:30:00.000Z"));
        assertEquals("03-01 16:30", TimeUtil.convertDateStringFormat("2018-03-01T08:30:00.000Z", UTC, "MM-dd HH:mm"));
        assertEquals(16, TimeUtil.convertStringToCalendar("2018-03-01T08:30:00.000Z", UTC).get(Calendar.HOUR_OF_DAY));
        // Missing or unreadable times.
        assertEquals(0, TimeUtil.UTCTimeToTimeMillis(null));
        // Text that does not parse gives an empty string, and an empty string gives a null
        // calendar.
        assertEquals("", TimeUtil.convertDateStringFormat("soon", UTC, "HH:mm"));
        assertNull(TimeUtil.convertStringToCalendar("", UTC));
    }

    @Test
    public void daysCountCalendarDaysOfTheDeviceZone() {
        // 2018-03-01 23:00 and 2018-03-02 01:00 in Shanghai.
        Calendar late = TimeUtil.convertStringToCalendar("2018-03-01T15:00:00.000Z", UTC);
        Calendar early = TimeUtil.convertStringToCalendar("2018-03-01T17:00:00.000Z", UTC);
        // The two times are only two hours apart but fall on different Shanghai dates, so the
        // count is 1, or -1 with the order reversed.
        assertEquals(1, TimeUtil.differentDays(late.getTime(), early.getTime()));
        assertEquals(-1, TimeUtil.differentDays(early.getTime(), late.getTime()));
        assertEquals(0, TimeUtil.differentDays(late.getTime(), TimeUtil.addDate(late.getTime(), 0)));
        // Adding 31 days to 1 March lands on 1 April and counts as 31.
        assertEquals(31, TimeUtil.differentDays(late.getTime(), TimeUtil.addDate(late.getTime(), 31)));
    }

    @Test
    public void permissionTimeNamesTheDayFromServerTime() {
        Context context = RuntimeEnvironment.getApplication();
        // Server time: 2018-03-01 10:00 in Shanghai.
        SSZQBaseApplication.serverTime = TimeUtil.UTCTimeToTimeMillis("2018-03-01T02:00:00.000Z");
        String today = context.getString(R.string.today);
        String tomorrow = context.getString(R.string.tomorrow);
        // Server time is 10:00 on 1 March in Shanghai. 16:30 that day is today, and 00:30 on 2
        // March is tomorrow even though its UTC date is still 1 March. 5 March, further out, is
        // shown as MM-dd, and a null start gives an empty string.
        assertEquals(today + " 16:30-18:00", TimeUtil.getPermissionTime(context,
                "2018-03-01T08:30:00.000Z", "2018-03-01T10:00:00.000Z", UTC));
        // 00:30 of the next day in Shanghai is still the 1st in UTC.
        assertEquals(tomorrow + " 00:30-02:00", TimeUtil.getPermissionTime(context,
                "2018-03-01T16:30:00.000Z", "2018-03-01T18:00:00.000Z", UTC));
        assertEquals("03-05 08:00-09:00", TimeUtil.getPermissionTime(context,
                "2018-03-05T00:00:00.000Z", "2018-03-05T01:00:00.000Z", UTC));
        assertEquals("", TimeUtil.getPermissionTime(context, null, "2018-03-05T01:00:00.000Z", UTC));
    }
}
