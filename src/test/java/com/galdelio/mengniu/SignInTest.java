/*
 * Exercises the sign-in flow against the backend the tests share: a full sign-in by SMS code, a
 * wrong password and a wrong code that both keep the user on the screen, refused permissions that
 * hide the sign-in entry, and a token revoked on the backend that returns the user to the launch
 * screen with local data wiped. SMS codes are read from the backend's record of the last code it
 * sent, so each code test must first request one through sendCode. openSignIn and pressLogin hold
 * the waits needed for the launch screen's delayed login entry and the login button's disabled
 * state.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galdelio.mengniu.activities.MainActivity;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SignInActivity;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Sign-in by SMS code, its error paths, the permission check before it and a revoked token. */
public class SignInTest extends AccountTestBase {

    private static final String PHONE = "13800000002";

    @Test
    public void fieldUserSignsInWithAnSmsCode() {
        SignInActivity signIn = openSignIn();
        // The form starts in password mode; the switch turns it to SMS code entry.
        signIn.findViewById(R.id.tvSwitchMode).performClick();
        ((EditText) signIn.findViewById(R.id.etPhone)).setText(PHONE);
        // The code must be sent and acknowledged before the backend's last code for this phone can
        // be read.
        sendCode(signIn);
        ((EditText) signIn.findViewById(R.id.etCode)).setText(backend.lastSmsCode(PHONE));
        signIn.findViewById(R.id.tvLogin).performClick();
        // The map screen following sign-in is the outcome checked.
        next(signIn, MapActivity.class);
    }

    @Test
    public void wrongPasswordOrCodeShowsTheServersErrorAndStays() {
        SignInActivity signIn = openSignIn();
        ((EditText) signIn.findViewById(R.id.etPhone)).setText(PHONE);
        ((EditText) signIn.findViewById(R.id.etPwd)).setText("field9999");
        // pressLogin waits for the reply, so the toast read next is the server's answer.
        pressLogin(signIn);
        assertEquals(signIn.getString(R.string.invalid_password), lastToast());

        signIn.findViewById(R.id.tvSwitchMode).performClick();
        sendCode(signIn);
        String code = backend.lastSmsCode(PHONE);
        ((EditText) signIn.findViewById(R.id.etCode)).setText(code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        pressLogin(signIn);
        assertEquals(signIn.getString(R.string.sms_verify_code_wrong), lastToast());
        // Neither failure starts another screen.
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    @Test
    public void refusedPermissionsShowAPromptInsteadOfTheSignInEntry() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        // Both permissions are denied on the application before MainActivity is built, so its
        // permission request cannot be granted.
        shadowOf(app).denyPermissions(permissions);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Android's answer: refused.
        Fragment asker = main.getFragmentManager().findFragmentByTag("RxPermissions");
        // The RxPermissions helper fragment is handed the denial directly, as Android would
        // deliver the answer to its request.
        asker.onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Advancing the main looper three seconds also runs tasks posted with a delay after the
        // refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertNotNull(prompt(main.getString(R.string.lack_permission)));
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.tvLogin).getVisibility());
    }

    @Test
    public void revokedTokenSendsTheUserBackToTheLaunchScreenWithLocalDataCleared() {
        assertEquals(MapActivity.class, LaunchTest.signInFromLauncher(PHONE, "field1234"));
        // Signing in on another device revokes this one's token.
        synchronized (backend) {
            // Issuing a fresh token for the same user, under the backend's lock, replaces the
            // token this device holds.
            backend.state().issueToken(backend.state().userByName(PHONE));
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh start goes to the map with the saved token, and the rejected token then sends
        // the app back to MainActivity.
        MapActivity map = next(main, MapActivity.class);
        MainActivity launch = next(map, MainActivity.class);
        assertNull(User.findLast(User.class));
        // Both the stored user and the saved access token are gone.
        assertNull(SharedPreferencesUtil.getString("access_token", null));
        View login = launch.findViewById(R.id.tvLogin);
        waitUntil(() -> login.getVisibility() == View.VISIBLE);
    }

    static SignInActivity openSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = main.findViewById(R.id.tvLogin);
        // The login entry only becomes visible once the launch screen has finished starting, so
        // the test waits for it before clicking.
        waitUntil(() -> login.getVisibility() == View.VISIBLE);
        login.performClick();
        return next(main, SignInActivity.class);
    }

    private static void sendCode(SignInActivity signIn) {
        signIn.findViewById(R.id.tvSendCode).performClick();
        // The success toast confirms that the backend has issued the code callers then read.
        waitUntil(() -> signIn.getString(R.string.get_sms_code_success).equals(lastToast()));
    }

    /** Presses sign-in (a second press needs a second's gap) and waits for the reply. */
    private static void pressLogin(SignInActivity signIn) {
        // Idling for a second on the main looper lets a repeated press get past the button's
        // one-second guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View login = signIn.findViewById(R.id.tvLogin);
        login.performClick();
        // The button is disabled while the request is in flight; it is enabled again once the
        // reply has been handled.
        assertFalse(login.isEnabled());
        waitUntil(login::isEnabled);
    }
}
