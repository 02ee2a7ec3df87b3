/*
 * Checks display.Metrics' time strings and its text sizing against fixed cases.
 */
package com.belritor.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import display.Metrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Time formats and text fitting that both screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    @Test
    public void formatsMinutesAndHours() {
        // 3599 s is 59 min 59 s.
        assertEquals("59:59", Metrics.formatSeconds(3599));
        assertEquals("03:55", Metrics.formatTotal(235));
        // 3725 s is 1 h, 2 min and 5 s; the hour is not padded.
        assertEquals("1:02:05", Metrics.formatTotal(3725));
    }

    @Test
    public void fitTextSizeIsTheLargestThatFitsBothBounds() {
        Paint paint = new Paint();
        // Width is the binding bound here; one size larger must overflow 300 px.
        float size = Metrics.fitTextSize("59:59", 300f, 1000f, Typeface.DEFAULT);
        paint.setTextSize(size);
        assertTrue(paint.measureText("59:59") <= 300f);
        paint.setTextSize(size + 1f);
        assertTrue(paint.measureText("59:59") > 300f);

        // Height, descent minus ascent, is the binding bound here.
        size = Metrics.fitTextSize("59:59", 1000f, 50f, Typeface.DEFAULT);
        paint.setTextSize(size);
        assertTrue(paint.descent() - paint.ascent() <= 50f);
        paint.setTextSize(size + 1f);
        assertTrue(paint.descent() - paint.ascent() > 50f);
    }
}
