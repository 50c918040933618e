package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * Values kept in the private SharedPreferences file that the first argument names.
 */
public class PreferenceUtil {

    /** Returns null when the key was never written. */
    public static String getString(Context context, String prefsName, String key) {
        // Reading a key that was stored as an int throws ClassCastException, so each key must keep
        // one type.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putValue(Context context, String prefsName, String key, String value) {
        // apply() writes to disk in the background; a read in the same process right after already
        // sees the new value.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Returns 0 when the key was never written. */
    public static int getInt(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
