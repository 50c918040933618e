package com.nostra13.universalimageloader.c;

import android.util.Log;

/** Stand-in for Universal Image Loader's logger, under the name the shrunk code uses. */
public final class c_2 {
    private static final String TAG = "ImageLoader";

    public static void a(Throwable error) {
        Log.e(TAG, error.getMessage(), error);
    }
}
