/*
 * Each helper reads the context's DisplayMetrics afresh. The converters scale by density or
 * scaledDensity and round by adding 0.5 before the int cast.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Unit conversions and screen sizes, all read from the context's DisplayMetrics.
 */
public class DisplayUtil {

    /**
     * Example: 10 dp at density 2.625 is 26.25 + 0.5 = 26.75, cast to 26.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * scaledDensity also carries the user's font size setting, so sp and dp results differ
     * whenever that setting is not the default.
     */
    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int pxToSp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * These are the resources' metrics; hasNavigationBar sets them against the display's real
     * ones.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds once, inside px2dip: for example, 1080 px at density 2.625 is 411.43, which gives
     * 411.
     */
    public static int getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidth(context));
    }

    public static int screenHeightDp(Context context) {
        return px2dip(context, getScreenHeight(context));
    }

    /**
     * True when the whole display is larger than the area left to apps, which is what a
     * navigation bar takes.
     */
    public static boolean hasNavigationBar(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(shown);
        // Either side counts, so a bar along the short edge or the long edge is found.
        return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
    }
}
