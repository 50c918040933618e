/*
 * Decides on each intercepted touch whether the list may scroll. If the touch lands on a visible
 * player-controller band inside a laid-out row, vertical scrolling is turned off through
 * MyLinearLayoutManager. This lets the controller's own drag gestures run without moving the list.
 */
package com.mivimex.onlinemusic.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivimex.onlinemusic.R;
import com.mivimex.onlinemusic.resources.MyLinearLayoutManager;
import com.mivimex.onlinemusic.view.MyRelativeLayout;

public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set fresh on every intercepted event. It is true only when the touch falls inside a visible
     * controller band.
     */
    private boolean isLook = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        isLook = false;

        Adapter adapter = getAdapter();
        if(adapter != null){
            int count = adapter.getItemCount();
            // Only rows that are currently laid out return a view, and the loop stops at the first
            // row with a visible controller, whether or not the touch hits it.
            for(int i = 0;i < count;i++){
                View v = getLayoutManager().findViewByPosition(i);
                if(v != null){
                    MyRelativeLayout myRelativeLayout = (MyRelativeLayout) v.findViewById(R.id.view_play_music_controller_layout);
                    if(myRelativeLayout != null && myRelativeLayout.getVisibility() == VISIBLE){
                        RectF rectF = new RectF();
                        // The band spans the full row width and runs from the controller's top to
                        // its bottom, offset by the row's top. Example: row top 300, controller
                        // top 120, height 80 gives y 420 to 500, so a touch at y 450 disables
                        // scrolling.
                        rectF.set(v.getLeft(), v.getTop() + myRelativeLayout.getTop(), v.getRight() , v.getTop() + myRelativeLayout.getTop() + myRelativeLayout.getHeight());
                        isLook = rectF.contains(e.getX(), e.getY());
                        break;
                    }
                }
            }

        }

        ((MyLinearLayoutManager)getLayoutManager()).setScrollEnabled(!isLook);

        // Scrolling is only toggled here and not consumed, so the normal interception logic still
        // decides who gets the gesture.
        return super.onInterceptTouchEvent(e);
    }

}
