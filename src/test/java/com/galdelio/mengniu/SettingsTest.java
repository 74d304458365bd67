/*
 * Drives the settings screen on a signed-in field account, using helpers inherited from
 * AccountTestBase to sign in, follow started screens, accept prompts and wait. One test walks from
 * the map through the personal centre into settings and signs out. The other seeds 51 submitted
 * activity records and one waiting upload, reaches settings through the map's clean-up prompt,
 * then clears the data. Both check the outcome on screen and in the local database.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galdelio.mengniu.activities.MainActivity;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SettingActivity;
import com.galdelio.sszq.common.activities.PersonalCenterActivity;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings: signing out, and clearing the submitted activities kept on the phone. */
public class SettingsTest extends AccountTestBase {

    @Test
    public void signingOutFromThePersonalCentreReturnsToTheSignInEntry() {
        MapActivity map = signInToMap("13800000002", "field1234");
        // The map's user-info row opens the personal centre, and that screen's right-hand header
        // button opens settings; each screen is taken as the one its predecessor started.
        map.findViewById(R.id.llUserInfo).performClick();
        PersonalCenterActivity centre = next(map, PersonalCenterActivity.class);
        centre.findViewById(R.id.tvDefaultHeaderRight).performClick();
        SettingActivity settings = next(centre, SettingActivity.class);
        settings.findViewById(R.id.tvSignOut).performClick();
        // Sign-out asks for confirmation first; the prompt is matched by its string resource and
        // accepted.
        confirmPrompt(settings.getString(R.string.setting_sign_out_prompt));

        MainActivity main = next(settings, MainActivity.class);
        // No User row is left in the local database after sign-out. The login entry appears only
        // after a delay, so it is waited for rather than asserted at once.
        assertNull(User.findLast(User.class));
        View login = main.findViewById(R.id.tvLogin);
        waitUntil(() -> login.getVisibility() == View.VISIBLE);
    }

    @Test
    public void manySubmittedActivitiesLeadToTheCleanUpWhichKeepsThoseWithFilesToSend() {
        assertEquals(MapActivity.class, LaunchTest.signInFromLauncher("13800000002", "field1234"));
        // Fifty-one submitted activity records, with ids local-ua-0 to local-ua-50, are saved
        // straight into the database after sign-in.
        for (int i = 0; i < 51; i++) {
            UserActivity ua = new UserActivity();
            ua.setActivity_id("local-ua-" + i);
            ua.setStatus("submit");
            ua.save();
        }
        // One waiting upload points at local-ua-0, so that activity still has a file to send and
        // must survive the clean-up.
        UploadFile photo = new UploadFile();
        photo.setActivity_id("local-ua-0");
        photo.setStatus("waiting");
        photo.save();

        // The map offers the clean-up once it has shown the stores around the device.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The fix is handed straight to the map's listener method; error code 0 marks it as
        // successful.
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(39.92);
        here.setLongitude(116.43);
        here.setErrorCode(0);
        map.onLocationChanged(here);
        confirmPrompt("清除冗余数据有助于提高应用运行速度!");
        SettingActivity settings = next(map, SettingActivity.class);
        TextView count = settings.findViewById(R.id.tvDataCount);
        // All 51 records are counted before clearing.
        assertEquals(settings.getString(R.string.setting_data_count, 51), count.getText().toString());

        settings.findViewById(R.id.tvClearData).performClick();
        // Clearing drops the 50 records with nothing pending and keeps local-ua-0: the toast
        // reports 50, and 51 − 50 leaves a count of 1.
        waitUntil(() -> settings.getString(R.string.setting_data_cleared, 50).equals(lastToast()));
        assertEquals(settings.getString(R.string.setting_data_count, 1), count.getText().toString());
    }
}
