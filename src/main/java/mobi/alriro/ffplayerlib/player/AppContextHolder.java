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
    /** Root of the storage volume that holds filePath, the save folder picked in Settings. */
    public static String saveFolderRoot;
    /** Set at start from the screen width; low phones decode assets at half size. */
    public static boolean isLowPhone;
    public static boolean isMediumPhone;
}
