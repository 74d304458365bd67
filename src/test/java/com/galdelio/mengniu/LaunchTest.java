/*
 * Runs the launcher and sign-in screens as a new user meets them, with no back stack: each screen
 * is built directly from the intent the screen before it started. signInFromLauncher, also called
 * by other test bases, returns the class of the screen that sign-in opens, so a caller can tell
 * the field user's map from the boss's entrances screen. The remaining tests cover the launcher's
 * countdown for a user who is already signed in, and a direct request for the server's time.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galdelio.mengniu.activities.MainActivity;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SignInActivity;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQAppApiImpl;
import com.galdelio.sszq.common.network.SSZQObserver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Launch and sign-in from the launcher, as a new user would. */
public class LaunchTest extends AppTestBase {

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Signed out: the sign-in entry appears; signing in opens the user's home. */
    static Class<?> signInFromLauncher(String phone, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = main.findViewById(R.id.tvLogin);
        // The sign-in entry is waited for rather than assumed visible as soon as setup returns.
        waitUntil(() -> login.getVisibility() == View.VISIBLE);
        login.performClick();
        // Taking the started intent removes it from the launcher's queue; it must name its
        // component, since getComponent() is read without a null check.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        // Built from the launcher's own intent, so any extras it carries reach the sign-in screen.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        ((EditText) signIn.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) signIn.findViewById(R.id.etPwd)).setText(password);
        signIn.findViewById(R.id.tvLogin).performClick();
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        // Waits for the screen that sign-in opens once the server has answered; classOf reads its
        // component, so an intent without one fails here.
        return classOf(shadowOf(signIn).getNextStartedActivity());
    }

    /**
     * A class name that cannot be loaded becomes a test failure instead of a checked exception.
     */
    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fieldUserSignsInAndReachesTheMap() {
        assertEquals(MapActivity.class, signInFromLauncher("13800000002", "field1234"));
    }

    @Test
    public void signedInBossIsTakenToEntrancesByTheCountdown() {
        assertEquals(EntrancesActivity.class, signInFromLauncher("13800000001", "boss1234"));

        // A later start of the launcher counts down and opens the boss home.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peek keeps returning the same first intent, so this only holds once the first intent the
        // launcher starts names a component.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().getComponent() != null);
        assertEquals(EntrancesActivity.class, classOf(shadowOf(main).getNextStartedActivity()));
    }

    /** Leaving the launcher during its countdown opens no home after it. */
    @Test
    public void leavingTheLauncherDuringItsCountdownOpensNothing() {
        assertEquals(EntrancesActivity.class, signInFromLauncher("13800000001", "boss1234"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // Six seconds of main-looper time run after back is pressed, so a start the countdown had
        // scheduled within that time would have come due; none may be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The clock the app keeps (SSZQBaseApplication.startTimer) is read from the server. */
    @Test
    public void serverTimeIsReadFromTheServer() {
        // A one-slot array lets the observer write its answer: 0 means none yet, and -1 marks a
        // failure, which then misses the assertion below by far.
        long[] time = {0};
        SSZQAppApiImpl.getAppApiImpl().getServerTime(new SSZQObserver<ErrorInfo>(null, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                time[0] = (Long) errorInfo.object;
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                time[0] = -1;
            }
        });
        waitUntil(() -> time[0] != 0);
        // The server's millis must lie within 5000 ms of the test's own clock.
        assertEquals(System.currentTimeMillis(), time[0], 5000);
    }
}
