/*
 * Holds process-wide settings for the track views: fonts, a resource manager, a screen size class
 * and the thumbnail size in pixels. init fills them in and must run before ThumbnailCache or
 * TimeRuler is created.
 */
package mobi.alriro.videotracks;

import android.content.Context;
import android.graphics.Typeface;

import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VideoTracksConfig {
    public static Typeface primaryTypeface;
    public static Typeface secondaryTypeface;
    public static boolean isSmallScreen;
    public static boolean isMediumScreen;
    public static boolean isLargeScreen;

    public static Context context;
    public static WBManager resourceManager;
    private static int thumbWidth;
    private static int thumbHeight;

    public static void init(Context context, Typeface primaryTypeface, Typeface secondaryTypeface, WBManager resourceManager) {
        VideoTracksConfig.context = context;
        VideoTracksConfig.primaryTypeface = primaryTypeface;
        VideoTracksConfig.secondaryTypeface = secondaryTypeface;
        VideoTracksConfig.resourceManager = resourceManager;
        int screenWidth = DisplayUtil.getScreenWidth(context);
        // Widths up to 640 count as small and widths up to 720 as medium. init only ever sets a
        // flag to true, so a second call never clears an earlier flag.
        if (screenWidth <= 640) {
            // Small
            isSmallScreen = true;
        } else if (screenWidth <= 720) {
            // Medium
            isMediumScreen = true;
        } else {
            // Large
            isLargeScreen = true;
        }

        // The thumbnail is 63 by 53 dp, converted to pixels for this display.
        thumbWidth = DisplayUtil.dip2px(VideoTracksConfig.context, 63);
        thumbHeight = DisplayUtil.dip2px(VideoTracksConfig.context, 53);
    }

    public static int getThumbWidth() {
        return thumbWidth;
    }

    public static int getThumbHeight() {
        return thumbHeight;
    }
}
