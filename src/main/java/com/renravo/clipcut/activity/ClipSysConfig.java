/*
 * Holds app-wide constants and static flags, plus helpers that probe the device: a storage root
 * under external storage, screen size checks and notch detection. hasNotchScreen combines several
 * vendor-specific probes, most of them through reflection into platform classes, and falls back to
 * the Android P display cutout API. Each probe swallows its failures and reports no notch. The
 * mutable static booleans are given their initial values here.
 */
package com.renravo.clipcut.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.renravo.clipcut.application.ClippingApplication;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ClipSysConfig {
    public static final String ADMOIB_GALLERY = "YOUR_ADMOB_GALLERY_UNIT_ID";
    public static final String ADMOIB_MAIN = "YOUR_ADMOB_MAIN_UNIT_ID";
    public static final String ADMOIB_SHARE = "YOUR_ADMOB_SHARE_UNIT_ID";
    public static final String ADMOIB_STUDIO = "YOUR_ADMOB_STUDIO_UNIT_ID";
    public static final String ADMOIB_WM = "YOUR_ADMOB_WM_UNIT_ID";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String FACEBOOK_GALLERY = "YOUR_FACEBOOK_GALLERY_PLACEMENT_ID";
    public static final String FACEBOOK_GALLERY_BANNER = "YOUR_FACEBOOK_GALLERY_BANNER_PLACEMENT_ID";
    public static final String FACEBOOK_REVERSE = "YOUR_FACEBOOK_REVERSE_PLACEMENT_ID";
    public static final String FACEBOOK_SHARE = "YOUR_FACEBOOK_SHARE_PLACEMENT_ID";
    public static final String FACEBOOK_STUDIO = "YOUR_FACEBOOK_STUDIO_PLACEMENT_ID";
    public static final String FACEBOOK_WM = "YOUR_FACEBOOK_WM_PLACEMENT_ID";
    public static final String FILE_PROVIDER = "com.renravo.clipcut.fileprovider";

    public static final String HASHTAG_TAG = "hashtag";
    public static final String MOPUB_STUDIO = "YOUR_MOPUB_STUDIO_UNIT_ID";
    public static final String NATIVE_BANNER_ID = "YOUR_NATIVE_BANNER_ID";
    public static final String REWARD_VIDEO_ID = "YOUR_REWARD_VIDEO_ID";
    public static final String SPLASH_ID = "YOUR_SPLASH_ID";
    public static final String SYSCONFIG_TAG = "sysconfig";
    /**
     * VIVO_NOTCH equals the feature value that hasNotchAtVivo passes to FtFeature.
     */
    public static final int VIVO_FILLET = 8;
    public static final int VIVO_NOTCH = 32;

    public static boolean isArabic=false;
    public static boolean isChina = false;
    public static boolean isNotchScreen = true;
    public static boolean isShowHomeAd = false;

    /**
     * Reads an integer system property through reflection on SystemProperties, with 0 as the
     * default. It only tries on Xiaomi devices, and it returns 0 elsewhere or when any reflective
     * step throws.
     */
    public static int getInt(String str, Activity activity) {
        int result = 0;
        if (isXiaomi()) {
            try {
                Class<?> loadClass = activity.getClassLoader().loadClass("android.os.SystemProperties");
                result = (Integer) loadClass.getMethod("getInt", new Class[]{String.class, Integer.TYPE}).invoke(loadClass, new Object[]{new String(str), new Integer(0)});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            } catch (IllegalArgumentException e4) {
                e4.printStackTrace();
            } catch (InvocationTargetException e5) {
                e5.printStackTrace();
            }
        }
        return result;
    }

    public static String getMusicPath() {
        return getRootPath() + "/.music/";
    }

    /**
     * Returns null when there is no external storage directory; otherwise the result is that
     * directory joined with the library's cache path.
     */
    public static String getRootPath() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            return externalStorageDirectory.getAbsolutePath() + "/" + AppContextHolder.cachePath;
        }
        return null;
    }

    /**
     * Any failure, including the class being absent on devices from other makers, yields false.
     */
    public static boolean hasNotchAtHuawei(Context context) {
        try {
            Class<?> loadClass = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return ((Boolean) loadClass.getMethod("hasNotchInScreen").invoke(loadClass, new Object[0])).booleanValue();
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean hasNotchAtOPPO(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Asks FtFeature whether feature 32 (the VIVO_NOTCH value) is supported; any failure yields
     * false.
     */
    public static boolean hasNotchAtVivo(Context context) {
        boolean booleanValue;
        try {
            Class<?> loadClass = context.getClassLoader().loadClass("android.util.FtFeature");
            booleanValue = ((Boolean) loadClass.getMethod("isFeatureSupport", new Class[]{Integer.TYPE}).invoke(loadClass, new Object[]{32})).booleanValue();
        } catch (Throwable th) {
            booleanValue = false;
        }
        return booleanValue;
    }

    /**
     * The checks run in order and stop at the first hit: the MIUI notch property equal to 1, then
     * the Huawei, OPPO and Vivo probes, then a non-null display cutout.
     */
    public static boolean hasNotchScreen(Activity activity) {
        return getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei(activity) || hasNotchAtOPPO(activity) || hasNotchAtVivo(activity) || isAndroidP(activity) != null;
    }

    /**
     * True when the long side divided by the short side is at least 1.97, whatever the
     * orientation. For example, 1080x2340 gives about 2.17 and counts, while 1080x1920 gives about
     * 1.78 and does not. Always false below API 21.
     */
    public static boolean isAllScreenDevice(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager != null) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            int i = point.x;
            int i2 = point.y;
            float f = i < i2 ? (float) i2 : (float) i;
            if ((f / (i >= i2 ? (float) i2 : (float) i)) >= 1.97f) {
                return true;
            }
        }
        return false;
    }

    /**
     * hasNotchScreen treats a non-null result as a notch. This returns null before API 28, or when
     * the decor view has no root insets, which is the case while it is not attached to a window.
     */
    public static DisplayCutout isAndroidP(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= 28) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                return rootWindowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    /**
     * A screen width of 480 or less, as reported by DisplayUtil, counts as small.
     */
    public static boolean isMinScreen() {
        if (DisplayUtil.getScreenWidth(ClippingApplication.context) <= 480) {
            return true;
        }
        return false;
    }

    /**
     * Compares the manufacturer string exactly, so case matters.
     */
    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

}
