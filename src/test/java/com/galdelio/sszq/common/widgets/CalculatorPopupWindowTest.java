/*
 * Drives CalculatorPopupWindow in a Robolectric activity, recording each Handler message as its
 * what and obj joined by a space, such as "100 4". show sets the blank type, whether a divided
 * answer is allowed and any existing answer, then empties the record so only key presses are
 * counted. press clicks keys found by their label, then idles the main looper so posted messages
 * arrive before the assertions.
 */
package com.galdelio.sszq.common.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdelio.sszq.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SmartQuestionsFragment reads what 101 as the text being typed and what 100 as the value: the
 * slash string for a divided answer, else a number it stores as is (int blank) or parses with
 * Double.valueOf (float blank).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalculatorPopupWindowTest {

    private Activity activity;
    private CalculatorPopupWindow popup;
    private final List<String> messages = new ArrayList<>();

    @Before
    public void create() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        popup = new CalculatorPopupWindow(activity, new Handler(msg -> {
            messages.add(msg.what + " " + msg.obj);
            return false;
        }));
    }

    private void show(boolean isInt, boolean allowDivideAnswer, String numberAnswer) {
        popup.setParams(isInt, allowDivideAnswer, numberAnswer);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        messages.clear();
    }

    private void press(String... labels) {
        for (String label : labels) {
            find(popup.getContentView(), label).performClick();
        }
        // Runs the messages queued on the main looper, so the record is complete before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first TextView, depth-first, whose text equals the label, or null, which makes
     * press fail with a NullPointerException.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void intBlankGetsTheTypingAndTheRoundedResult() {
        // Each key sends the running text under 101. 7 ÷ 2 is 3.5, sent as 4 under 100 for an int
        // blank, and confirming closes the keypad.
        show(true, false, null);
        press("7", "÷", "2", activity.getString(R.string.confirm));
        assertEquals(Arrays.asList("101 7", "101 7÷", "101 7÷2", "100 4"), messages);
        assertFalse(popup.isShowing());
    }

    @Test
    public void floatBlankGoesOnFromTheAnswerAndSendsAParsableValue() {
        // Typing continues after the existing -1.5. "-1.5 × 2 +" leaves an operator last, so the
        // first confirm keeps the keypad open; adding 0.5 gives -3 + 0.5 = -2.5, sent under 100.
        show(false, false, "-1.5");
        press("×", "2", "+");
        // An unfinished expression keeps the keypad open.
        press(activity.getString(R.string.confirm));
        assertTrue(popup.isShowing());
        press("0", ".", "5", activity.getString(R.string.confirm));
        assertEquals("100 -2.5", messages.get(messages.size() - 1));
        // substring(4) strips the "100 " prefix, leaving text that Double.valueOf must accept.
        assertEquals(-2.5, Double.valueOf(messages.get(messages.size() - 1).substring(4)), 0);
        assertFalse(popup.isShowing());
    }

    @Test
    public void slashConfirmsADividedAnswerAndNothingTypedClosesSilently() {
        String slash = activity.getString(R.string.slash);
        show(false, true, "3");
        // With divided answers allowed, slash then confirm sends the slash string as the value
        // even though 3 was the answer.
        press(slash, activity.getString(R.string.confirm));
        assertEquals("100 " + slash, messages.get(messages.size() - 1));

        show(false, true, null);
        // Confirming with nothing typed and no answer closes the popup without sending any
        // message.
        press(activity.getString(R.string.confirm));
        assertEquals(0, messages.size());
        assertFalse(popup.isShowing());
    }
}
