/*
 * Keeps one Android Context in a public static field shared by the whole process.
 */
package com.mivimex.onlinemusic.utils;

import android.content.Context;

public class AppMusicContext {
    public static Context context;

}
