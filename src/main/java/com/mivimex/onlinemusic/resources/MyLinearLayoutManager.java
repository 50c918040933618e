/*
 * LinearLayoutManager whose vertical scrolling can be switched off at run time. setScrollEnabled
 * sets the flag that canScrollVertically reports, and the constructors only pass their arguments
 * to the superclass.
 */
package com.mivimex.onlinemusic.resources;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled = true;
    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int defStyleAttr, boolean defStyleRes) {
        super(context, defStyleAttr, defStyleRes);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false stops RecyclerView from scrolling vertically. The flag starts true.
        return isScrollEnabled;
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }
}
