/*
 * Static app-wide settings: a directory string, two typefaces and mode flags; the controller view
 * reads isMymovie to choose how its thumbs are laid out.
 */
package com.mivimex.onlinemusic.utils;

import android.graphics.Typeface;

public class MusicSysConfig {

    public static String dir;
    public static Typeface TextFont;//字体库
    public static Typeface TimeFont;//字体库
    public static boolean isMymovie; // 裁切效果
    public static boolean isVlogu; // 贴纸效果

    public static boolean isArabic; // 当前语言是否是阿拉伯文
    public static boolean isChina;
}
