/*
 * Checks the last stored location and the committed-UA flag through the util in this package. The
 * tests run under Robolectric with a plain Application, which init hands to the util before each
 * test.
 */
package com.galdelio.sszq.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps2d.model.LatLng;
import com.galdelio.common.util.NumberUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedPreferencesUtilTest {

    @Before
    public void init() {
        SharedPreferencesUtil.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void lastLocationComesBackLongitudeFirst() {
        // Nothing is stored yet, so there is no location.
        assertNull(SharedPreferencesUtil.getLastLocation());

        // The map screen stores the device's position as "lat:lng".
        com.galdelio.mengniu.utils.SharedPreferencesUtil.saveLastLocation(new LatLng(31.23, 121.47));
        // Stored through the other package's util as latitude 31.23, longitude 121.47, the
        // location comes back as a list with longitude first.
        List<Double> location = SharedPreferencesUtil.getLastLocation();
        assertEquals(Arrays.asList(121.47, 31.23), location);
        // Callers measure with (lng, lat) pairs: 0.01 degrees of latitude north is about 1.1 km.
        assertEquals(1112, NumberUtil.getDistance(location.get(0), location.get(1), 121.47, 31.24), 5);
    }

    @Test
    public void uaCountsAsCommittedWhileItsAnswerIsKept() {
        // A UA counts as committed while a value is saved under its id: false before the save,
        // true after it, false for another id, and false again after remove.
        assertFalse(SharedPreferencesUtil.isCommitUA("ua1"));
        SharedPreferencesUtil.save("ua1", "{\"_id\":\"ua1\"}");
        assertTrue(SharedPreferencesUtil.isCommitUA("ua1"));
        assertFalse(SharedPreferencesUtil.isCommitUA("ua2"));
        SharedPreferencesUtil.remove("ua1");
        assertFalse(SharedPreferencesUtil.isCommitUA("ua1"));
    }
}
