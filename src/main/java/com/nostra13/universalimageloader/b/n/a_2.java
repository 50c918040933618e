package com.nostra13.universalimageloader.b.n;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.b.j.h;

/**
 * Wraps the view that displays an image.
 **/
public interface a_2 {
    /**
     * Sets a drawable or, in the next overload, a bitmap as the image of the wrapped view.
     */
    boolean a(Drawable drawable);

    boolean a(Bitmap bitmap);

    int getId();

    /** Returns width which is used as maximum size for image decoding. */
    int getWidth();

    /** Returns height which is used as maximum size for image decoding. */
    int getHeight();

    /** Returns scale type of how source image should be resized to fit target view. */
    h c();

    /** Returns wrapped view. */
    View a();

    boolean b();
}
