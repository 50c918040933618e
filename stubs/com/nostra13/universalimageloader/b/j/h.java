/*
 * Stand-in for Universal Image Loader's view scale type, under the name the shrunk code uses: how
 * an image is fitted into its view.
 */
package com.nostra13.universalimageloader.b.j;

import android.widget.ImageView;

public enum h {
    FIT_INSIDE, CROP;

    /** Scale types that fill the view and may cut the image give CROP, all others FIT_INSIDE. */
    public static h a(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case CENTER:
            case CENTER_CROP:
            case MATRIX:
                return CROP;
            default:
                return FIT_INSIDE;
        }
    }
}
