/*
 * Checks a listener built with a start delay and a repeat interval: a press clicks once at once,
 * again when the delay ends and at each interval after, stops on cancel, and refuses a negative
 * interval.
 */
package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.photo.util.RepeatingTouchListener;

/**
 * The repeat of the transformation buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatingTouchListenerTest {

    private int clicks;

    private static MotionEvent event(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 0, 0, 0);
    }

    @Test
    public void aHeldButtonRepeatsUntilCancelled() {
        View button = new View(Support.context());
        RepeatingTouchListener listener = new RepeatingTouchListener(350, 80, view -> clicks++);

        listener.onTouch(button, event(MotionEvent.ACTION_DOWN));
        assertEquals(1, clicks);
        // The clock has moved 349 ms, one short of the 350 ms delay, so only the click from the
        // press has happened.
        Support.idle(349);
        assertEquals(1, clicks);
        // Another 81 ms: the delay ends at 350 (second click) and one 80 ms interval later, at
        // 430, comes the third.
        Support.idle(1 + 80);
        assertEquals(3, clicks);
        listener.onTouch(button, event(MotionEvent.ACTION_CANCEL));
        Support.idle(1000);

        assertEquals(3, clicks);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aNegativeIntervalIsRefused() {
        new RepeatingTouchListener(350, -1, view -> clicks++);
    }
}
