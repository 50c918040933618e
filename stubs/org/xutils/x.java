/*
 * Stand-in for xUtils3's entry point (xUtils is not on Maven Central): HTTP downloads and image
 * binding over the platform's HttpURLConnection and BitmapFactory.
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;
import org.xutils.image.ImageManager;

public final class x {
    private static HttpManager http;
    private static ImageManager image;

    public static synchronized HttpManager http() {
        if (http == null) {
            http = new HttpManager();
        }
        return http;
    }

    public static synchronized ImageManager image() {
        if (image == null) {
            image = new ImageManager();
        }
        return image;
    }

    /**
     * xUtils3's Ext.init keeps the Application; this stub's init ignores it.
     */
    public static class Ext {
        /** Nothing to set up: the managers need no context. */
        public static void init(Application application) {
        }
    }
}
