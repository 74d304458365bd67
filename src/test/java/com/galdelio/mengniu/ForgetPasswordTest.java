/*
 * Drives the forgotten-password flow through its two screens: the sign-in screen's link opens the
 * first step, where a phone number asks the server for an SMS code, and the second step takes that
 * code with a new password. secondStep walks both tests to the second step, and the code typed
 * there is the last one the backend recorded for the phone. password reads the stored password
 * under the backend's lock, so each test can check whether a reset reached the server or was
 * refused before it.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galdelio.backend.State;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SignInActivity;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.ForgetPwdFirstStepActivity;
import com.galdelio.sszq.common.activities.ForgetPwdSecondStepActivity;

import org.junit.Test;

import java.time.Duration;

/** Forgotten password: phone, SMS code, new password, signed in. */
public class ForgetPasswordTest extends AccountTestBase {

    private static final String PHONE = "13800000002";

    @Test
    public void passwordIsResetBySmsCodeAndTheUserSignedIn() {
        ForgetPwdSecondStepActivity second = secondStep(PHONE);
        ((EditText) second.findViewById(R.id.etCode)).setText(backend.lastSmsCode(PHONE));
        ((EditText) second.findViewById(R.id.etPwd)).setText("fresh5678");
        second.findViewById(R.id.tvLogin).performClick();

        // The second step leads straight to the map, so the reset also signs the user in.
        next(second, MapActivity.class);
        assertEquals(PHONE, SSZQBaseApplication.getUser_2().getUsername());
        assertEquals("fresh5678", password(PHONE));
    }

    @Test
    public void unknownPhoneShortPasswordAndWrongCodeAreRefused() {
        SignInActivity signIn = SignInTest.openSignIn();
        signIn.findViewById(R.id.tvForgetPwd).performClick();
        ForgetPwdFirstStepActivity first = next(signIn, ForgetPwdFirstStepActivity.class);
        ((EditText) first.findViewById(R.id.etPhoneNumber)).setText("13899999999");
        View getCode = first.findViewById(R.id.tvGetCode);
        getCode.performClick();
        // The refusal comes back from the server; the code button being enabled again is taken as
        // the sign that the answer was handled before the toast is read.
        waitUntil(getCode::isEnabled);
        assertEquals(first.getString(R.string.account_not_exist), lastToast());
        assertNull(shadowOf(first).peekNextStartedActivity());

        ForgetPwdSecondStepActivity second = secondStep(PHONE);
        String code = backend.lastSmsCode(PHONE);
        ((EditText) second.findViewById(R.id.etCode)).setText(code);
        ((EditText) second.findViewById(R.id.etPwd)).setText("abc12");
        View reset = second.findViewById(R.id.tvLogin);
        reset.performClick();
        // The toast is read right after the click with no waiting: a five-character password is
        // refused before any request goes out.
        assertEquals(second.getString(R.string.password_limit_six), lastToast());

        ((EditText) second.findViewById(R.id.etCode)).setText(code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        ((EditText) second.findViewById(R.id.etPwd)).setText("fresh5678");
        // The code typed above drops the sent code's first digit and appends 9, or 0 when that
        // digit is 9, so 482913 becomes 829139: it keeps the length but can never equal the sent
        // code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reset.performClick();
        waitUntil(reset::isEnabled);
        assertEquals(second.getString(R.string.sms_verify_code_wrong), lastToast());
        // The refused attempts leave the seeded password in place.
        assertEquals("field1234", password(PHONE));
    }

    /** From the launcher's sign-in link to the second step, a code sent to the phone. */
    private ForgetPwdSecondStepActivity secondStep(String phone) {
        SignInActivity signIn = SignInTest.openSignIn();
        signIn.findViewById(R.id.tvForgetPwd).performClick();
        ForgetPwdFirstStepActivity first = next(signIn, ForgetPwdFirstStepActivity.class);
        ((EditText) first.findViewById(R.id.etPhoneNumber)).setText(phone);
        first.findViewById(R.id.tvGetCode).performClick();
        return next(first, ForgetPwdSecondStepActivity.class);
    }

    private String password(String phone) {
        synchronized (backend) {
            return State.str(backend.state().userByName(phone), "password");
        }
    }
}
