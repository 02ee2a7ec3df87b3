/*
 * Holds screen measurements and colours as static fields that the layouts read, plus helpers that
 * fit text to a box and format seconds as clock text.
 */
package display;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Locale;

/** Screen sizes that MainActivity measures, the app's colours, and text sizing and formatting. */
public final class Metrics {

    /**
     * density starts at 1 and the screen sizes at 0 until MainActivity measures the screen, so
     * layouts built before that would get zero sizes.
     */
    public static float density = 1f;
    public static int screenWidth;
    public static int screenHeight;
    public static int topOffset;

    public static int backgroundColor = 0xFF000000;
    public static int titleBackground = 0xFF212121;
    public static int colorText = 0xFFFFFFFF;
    public static int colorPrepare = 0xFFFFC107;
    public static int colorWork = 0xFF4CAF50;
    public static int colorRest = 0xFF29B6F6;
    public static int colorDone = 0xFF9E9E9E;
    public static int colorTrack = 0xFF616161;
    public static int colorPrimary = 0xFFD84315;
    public static int colorOnPrimary = 0xFFFFFFFF;

    /** The largest text size in px at which the text fits both bounds. */
    public static float fitTextSize(
            String text, float maxWidth, float maxHeight, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        float low = 1f;
        float high = maxHeight;
        // Runs a binary search between 1 and maxHeight: a size that fits both bounds raises low,
        // otherwise high drops. Twenty halvings narrow the gap far below a pixel; for maxHeight
        // 100 the first size tried is 50.5. If nothing fits, the result stays 1.
        for (int i = 0; i < 20; i++) {
            float size = (low + high) / 2f;
            paint.setTextSize(size);
            if (paint.measureText(text) <= maxWidth
                    && paint.descent() - paint.ascent() <= maxHeight) {
                low = size;
            } else {
                high = size;
            }
        }
        return low;
    }

    /** Minutes and seconds, as "59:59". */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The whole session's time, with hours in front when there are any. */
    public static String formatTotal(long seconds) {
        if (seconds >= 3600) {
            // 3725 seconds becomes "1:02:05"; below an hour, formatSeconds gives for example
            // "02:05" for 125 seconds.
            return String.format(
                    Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return formatSeconds((int) seconds);
    }
}
