/*
 * Stand-in for Universal Image Loader's view wrapper, under the name the shrunk code uses. It holds
 * the view weakly, reports its size and sets images into it on the main thread; subclasses say how.
 */
package com.nostra13.universalimageloader.b.n;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.b.j.h;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class c_2 implements a_2 {
    protected Reference<View> a;
    private final boolean checkActualViewSize;

    public c_2(View view, boolean checkActualViewSize) {
        if (view == null) {
            throw new IllegalArgumentException("view must not be null");
        }
        this.a = new WeakReference<>(view);
        this.checkActualViewSize = checkActualViewSize;
    }

    /** The laid-out width when asked for and known, else the layout width; 0 when unknown. */
    @Override
    public int getWidth() {
        View view = a.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = 0;
        if (checkActualViewSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = view.getWidth();
        }
        if (width <= 0 && params != null) {
            width = params.width;
        }
        return width;
    }

    @Override
    public int getHeight() {
        View view = a.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = 0;
        if (checkActualViewSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = view.getHeight();
        }
        if (height <= 0 && params != null) {
            height = params.height;
        }
        return height;
    }

    @Override
    public h c() {
        return h.CROP;
    }

    @Override
    public View a() {
        return a.get();
    }

    /** Whether the view is gone (collected). */
    @Override
    public boolean b() {
        return a.get() == null;
    }

    @Override
    public int getId() {
        View view = a.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean a(Drawable drawable) {
        View view = a.get();
        if (view != null && Looper.myLooper() == Looper.getMainLooper()) {
            a(drawable, view);
            return true;
        }
        // Off the main thread both setters return false without a word, where Universal Image
        // Loader's ViewAware also logs a warning.
        return false;
    }

    @Override
    public boolean a(Bitmap bitmap) {
        View view = a.get();
        if (view != null && Looper.myLooper() == Looper.getMainLooper()) {
            a(bitmap, view);
            return true;
        }
        return false;
    }

    protected abstract void a(Drawable drawable, View view);

    protected abstract void a(Bitmap bitmap, View view);
}
