/*
 * Sets a view's margins in place, converting from dp first when asked.
 */
package com.mivimex.giphy.utils;

import android.view.View;
import android.view.ViewGroup;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class GiphyUtils {

    /**
     * Sets the view's margins; with isDp the values are dp and are turned into pixels first.
     */
    public static void setViewMargin(View view, boolean isDp, int left, int right, int top, int bottom) {
        // The parameters arrive as left, right, top, bottom, but setMargins takes left, top,
        // right, bottom, so they are reordered there.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view whose parent gives LayoutParams without margin support is left untouched.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        if (isDp) {
            left = DisplayUtil.dip2px(view.getContext(), left);
            right = DisplayUtil.dip2px(view.getContext(), right);
            top = DisplayUtil.dip2px(view.getContext(), top);
            bottom = DisplayUtil.dip2px(view.getContext(), bottom);
        }
        ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
        // Setting the params again is what requests a new layout; changing the object alone would
        // not re-measure the view.
        view.setLayoutParams(params);
    }
}
