/* Stand-in for Universal Image Loader's logger, under the name the shrunk code uses. */
package com.nostra13.universalimageloader.c;

import android.util.Log;

public final class c_2 {
    private static final String TAG = "ImageLoader";

    public static void a(Throwable error) {
        Log.e(TAG, error.getMessage(), error);
    }
}
