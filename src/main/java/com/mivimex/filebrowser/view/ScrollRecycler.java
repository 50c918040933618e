/*
 * Tracks the list's vertical scroll position by summing each step passed to onScrolled. Callers
 * read the total with getScroll and can overwrite it with setScroll to reset or restore it.
 */
package com.mivimex.filebrowser.view;

import android.content.Context;
import android.util.AttributeSet;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 *
 * 记录列表的纵向滑动距离
 *
 */
public class ScrollRecycler extends FastScrollRecyclerView {

    public ScrollRecycler(Context context) {
        super(context);
    }

    public ScrollRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    int scrollOffset = 0;
    public int getScroll(){
        return  scrollOffset;
    }

    /**
     *
     * @param scrollX 滑动的x轴距离
     * @param scrollY 滑动的y轴距离
     */
    @Override
    public void onScrolled(int scrollX, int scrollY) {
        super.onScrolled(scrollX, scrollY);
        // Only vertical movement counts. Upward scrolls arrive as negative values, so the total
        // shrinks as the list returns toward the top.
        scrollOffset += scrollY;
    }
    public void setScroll(int scroll){
        this.scrollOffset = scroll;
    }
}
