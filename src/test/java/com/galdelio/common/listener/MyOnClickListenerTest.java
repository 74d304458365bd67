/*
 * Checks that MyOnClickListener passes a click to OnceOnClick only when enough time has gone by.
 * The Robolectric main looper's clock is advanced by hand to move time forward between taps.
 */
package com.galdelio.common.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyOnClickListenerTest {

    @Test
    public void quickSecondClickIsDropped() {
        // A one-element array lets the anonymous listener count calls, since it cannot change a
        // local int.
        final int[] clicks = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                clicks[0]++;
            }
        });

        view.performClick();
        view.performClick();
        assertEquals(1, clicks[0]);

        // Idling the main looper also advances SystemClock, and half a second after the counted
        // click a tap is still dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
        assertEquals(1, clicks[0]);

        // A full second after the counted click the tap goes through, so the window is longer than
        // 500 ms and no longer than 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
