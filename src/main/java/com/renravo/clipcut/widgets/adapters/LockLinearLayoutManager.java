/*
 * Linear layout manager whose scrolling can be switched off at runtime; while it is disabled, both
 * canScroll checks return false whatever the orientation.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LockLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public LockLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();

    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();

    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }
}
