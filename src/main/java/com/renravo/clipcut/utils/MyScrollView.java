/*
 * ScrollView that leaves touches near the top of its content to its children.
 */
package com.renravo.clipcut.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Touches within the top 80dp of the content are not intercepted.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Adding the scroll offset measures from the content top, so once scrolled past 80dp every
        // touch goes through the normal check.
        float y = ev.getY() + getScrollY();
        if (y > DisplayUtil.dip2px(getContext(), 80.0F)) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }

    }
}
