package com.renravo.clipcut.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that stands upright inside a VerticalSeekBarWrapper: the wrapper lays it out lying
 * down and turns it by its rotation angle, so touches reach it already turned.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    /**
     * 90 turns the bar clockwise, so progress 0 is at the top.
     */
    private int rotationAngle = 90;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always 90: nothing in this class changes it.
     */
    public int getRotationAngle() {
        return rotationAngle;
    }

    /**
     * The bar is always turned through the View's rotation, which the wrapper applies.
     */
    public boolean usesViewRotation() {
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new thumb or length changes the offsets the wrapper turns the bar by.
        if (getParent() instanceof VerticalSeekBarWrapper) {
            ((VerticalSeekBarWrapper) getParent()).relayoutChild();
        }
    }
}
