/*
 * Reads and writes int and long values in one private preferences file, which PresetStages also
 * uses. Writes go through apply, so the in-memory value changes at once and the disk write happens
 * in the background.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/** Typed reads and writes on the app's SharedPreferences file "powerups_timer_prefs". */
public final class AppPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("powerups_timer_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The argument order differs by type: the default or the value comes first for ints but last
     * for longs.
     */
    public static int getInt(int defaultValue, Context context, String key) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(int value, Context context, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Returns 0 when nothing is stored under the key. */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
