/*
 * A ViewPager whose paging can be switched off through the public enabled field, and which leaves
 * drags that start over a MyRelativeLayout child to that child.
 */
package com.mivimex.onlinemusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting that a MyRelativeLayout can scroll makes the pager hand the drag to that
        // child, whatever dx is.
        if (v != this && v instanceof MyRelativeLayout) {
            return true;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * 是否允许滑动
     */
    public boolean enabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (this.enabled) {
            // With no children and the first page selected there is nothing to page, so touches
            // are left unhandled.
            if (this.getCurrentItem() == 0 && this.getChildCount() == 0) {
                return false;
            }
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                // An exception in the base interception is swallowed, and the event is intercepted
                // instead.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
            if (this.getCurrentItem() == 0 && this.getChildCount() == 0) {
                return false;
            }
            return super.onTouchEvent(event);
        }
        return false;
    }
}
