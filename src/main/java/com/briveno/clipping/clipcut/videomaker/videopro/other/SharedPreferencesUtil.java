/*
 * Stores and reads single boolean flags by key in one private preferences file. A key never
 * written returns the caller's default.
 */
package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean tags kept in the wrapper's own preferences file.
 */
public class SharedPreferencesUtil {
    /**
     * Both helpers go through prefs(), so every tag lands in this one file.
     */
    private static final String PREFS_NAME = "pref_tag";

    public static boolean isTagEnable(Context context, String tag, boolean defValue) {
        return prefs(context).getBoolean(tag, defValue);
    }

    public static void setTagEnable(Context context, String tag, boolean value) {
        // apply() writes to disk in the background, but isTagEnable sees the new value at once.
        prefs(context).edit().putBoolean(tag, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
