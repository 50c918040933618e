/*
 * A ViewPager that, like CustomViewPager, leaves drags over a MyRelativeLayout child to that
 * child, and whose touch paging can be turned off with setNoScroll.
 */
package com.mivimex.onlinemusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager{
    private boolean noScroll = false;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v != this && v instanceof MyRelativeLayout) {
            return true;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * With noScroll the pager ignores swipes; pages change only through setCurrentItem.
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits so the base pager never sees the event while noScroll is set; returning
        // false lets the event go on to children or parents.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
