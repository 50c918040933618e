package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/**
 * Process-wide static settings. appContext must be set before VideoPartFilters builds a preset
 * filter.
 */
public class AppContextHolder {
    public static Context appContext;
    /** The app's folder under external storage, named after the app; also its shown name. */
    public static String cachePath;
    public static String tempPath;
    /** The save folder picked in Settings; empty or null saves to the app's folder. */
    public static String filePath;
    public static boolean debugEnabled = false;
    public static boolean ready = false;
    /** Root of the storage volume that holds filePath, the save folder picked in Settings. */
    public static String saveFolderRoot;
    /** Set at start from the screen width; low phones decode assets at half size. */
    public static boolean isLowPhone;
    public static boolean isMediumPhone;
}
