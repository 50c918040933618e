package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/**
 * Process-wide static settings. appContext must be set before VideoPartFilters builds a preset
 * filter.
 */
public class AppContextHolder {
    public static Context appContext;
    public static String cachePath;
    public static String tempPath;
    public static String filePath;
    public static boolean debugEnabled = false;
    public static boolean ready = false;
}
