package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.network.SSZQNetWork;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account screens: a new install with its permissions granted, signed out. */
abstract class AccountTestBase extends AppTestBase {

    @Before
    public void signedOutWithPermissions() {
        // Frames come as the clock is advanced: an endless animation (the map's loading lamp)
        // then can't keep the looper busy forever.
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // The app's statics outlive a test here (a device would start a new process).
        SSZQBaseApplication.setUser(null);
        SSZQNetWork.removeAccessToken();
    }

    /** The activity class an intent opens; route intents (action + package) go through the manifest. */
    static Class<?> target(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for `from` to start an activity, checks it is `type` and starts it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type, target(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in from the launcher and opens the map the sign-in leads a field user to. */
    static MapActivity signInToMap(String phone, String password) {
        assertEquals(MapActivity.class, LaunchTest.signInFromLauncher(phone, password));
        return Robolectric.buildActivity(MapActivity.class).setup().get();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the prompt dialog with this message and presses its right-hand button (R.id.tvRight). */
    static void confirmPrompt(String message) {
        waitUntil(() -> prompt(message) != null);
        prompt(message).findViewById(R.id.tvRight).performClick();
    }

    /** The showing prompt dialog (SSZQDialogView) with this message, or null. */
    static Dialog prompt(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView msg = dialog.findViewById(R.id.tvMsg);
            if (dialog.isShowing() && msg != null && message.contentEquals(msg.getText())) {
                return dialog;
            }
        }
        return null;
    }
}
