/*
 * Adapts an ImageView for image display. Width and height come from the superclass first; when a
 * value is not positive, it falls back to the ImageView's private mMaxWidth or mMaxHeight field,
 * read by reflection. Drawables and bitmaps are set directly on the view, and an AnimationDrawable
 * is started once it is set.
 */
package com.nostra13.universalimageloader.b.n;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.b.j.h;

import java.lang.reflect.Field;

public class b_2 extends c_2 {

    public b_2(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    @Override
    public h c() {
        ImageView imageView = (ImageView) a.get();
        if (imageView != null) {
            return h.a(imageView);
        }
        return super.c();
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // A non-positive superclass height falls back to mMaxHeight; e.g. a superclass height of 0
        // with mMaxHeight 300 gives 300, while a null view keeps the non-positive value.
        if (height <= 0) {
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) {
                height = a(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        if (width <= 0) {
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) {
                width = a(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    /** @return ImageView that is wrapped by this object */
    @Override
    public ImageView a() {
        return (ImageView) super.a();
    }

    @Override
    protected void a(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // The animation is started after it is set on the view, so it plays without any further
        // call from the caller.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void a(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    // Reads a private int field of ImageView by reflection; 0 if unset or unreadable
    private static int a(Object object, String fieldName) {
        int value = 0;
        try {
            // A missing field or failed read is passed to c_2.a, and 0 is returned.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            com.nostra13.universalimageloader.c.c_2.a(e);
        }
        return value;
    }
}
