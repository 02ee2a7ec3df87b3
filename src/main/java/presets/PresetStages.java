/*
 * Stores each preset's fields under keys made of a prefix plus the preset index, such as
 * "preset_work_3", in the same preferences file AppPrefs uses, so keys must not clash with
 * AppPrefs keys. Setters and getters work one field at a time. saveAll and getAll convert the menu
 * order to and from a single comma-joined string.
 */
package presets;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored presets, each keyed by its index: a name, the ready (prepare), work and rest seconds
 * and the set count, plus the list of preset indices in menu order.
 */
public final class PresetStages {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("powerups_timer_prefs", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, int index, int value) {
        prefs(context).edit().putInt(key + index, value).apply();
    }

    private static int get(Context context, String key, int index) {
        // A preset field that was never written reads as 0, so an unknown index gives a preset
        // with zero times and zero sets.
        return prefs(context).getInt(key + index, 0);
    }

    public static void setName(int index, Context context, String name) {
        prefs(context).edit().putString("preset_name_" + index, name).apply();
    }

    public static String getName(Context context, int index) {
        // An unknown index has the empty name.
        return prefs(context).getString("preset_name_" + index, "");
    }

    public static void setReadySeconds(Context context, int index, int seconds) {
        put(context, "preset_ready_", index, seconds);
    }

    public static void setWorkSeconds(Context context, int index, int seconds) {
        put(context, "preset_work_", index, seconds);
    }

    public static void setRestSeconds(Context context, int index, int seconds) {
        put(context, "preset_rest_", index, seconds);
    }

    public static void setSetCount(Context context, int index, int sets) {
        put(context, "preset_sets_", index, sets);
    }

    public static int getReadySeconds(Context context, int index) {
        return get(context, "preset_ready_", index);
    }

    public static int getWorkSeconds(Context context, int index) {
        return get(context, "preset_work_", index);
    }

    public static int getRestSeconds(Context context, int index) {
        return get(context, "preset_rest_", index);
    }

    public static int getSetCount(Context context, int index) {
        return get(context, "preset_sets_", index);
    }

    /** Keeps the preset indices in their order. */
    public static void saveAll(Context context, List<Integer> indices) {
        // Indices [3, 1, 7] are stored as "3,1,7", and an empty list stores the empty string. The
        // whole stored order is replaced, so callers must pass the full list every time.
        StringBuilder joined = new StringBuilder();
        for (Integer index : indices) {
            if (joined.length() > 0) joined.append(',');
            joined.append(index);
        }
        prefs(context).edit().putString("preset_list", joined.toString()).apply();
    }

    public static List<Integer> getAll(Context context) {
        List<Integer> indices = new ArrayList<>();
        // Splitting the empty string yields one empty piece, which the isEmpty check skips, so
        // nothing stored gives an empty list. The order, and any duplicates, come back exactly as
        // saved.
        for (String index : prefs(context).getString("preset_list", "").split(",")) {
            if (!index.isEmpty()) indices.add(Integer.parseInt(index));
        }
        return indices;
    }
}
