/*
 * Sizes and places a VerticalSeekBar held as the first child. When the bar uses view rotation it
 * is measured lying down, its length set to the wrapper's padded height, then rotated by 90 or 270
 * degrees about a top corner and translated back inside; otherwise it stands upright at the exact
 * padded height, centered horizontally. onMeasure sizes the wrapper from the child, and
 * onSizeChanged picks one of the two layout paths on each size change.
 */
package com.renravo.clipcut.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

public class VerticalSeekBarWrapper extends FrameLayout {

    public VerticalSeekBarWrapper(Context context) {
        this(context, null);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isChildRotated() {
        VerticalSeekBar seekBar = getChildSeekBar();
        if (seekBar != null) {
            return seekBar.usesViewRotation();
        }

        return false;
    }

    /**
     * Reapplies rotation and translation with the wrapper's current size, without measuring the
     * child again.
     */
    void relayoutChild() {
        applyRotation(getWidth(), getHeight());
    }

    private void applyRotation(int wrapperWidth, int wrapperHeight) {
        VerticalSeekBar seekbar = getChildSeekBar();
        if (seekbar != null) {
            boolean isLtr =
                    ViewCompat.getLayoutDirection(VerticalSeekBarWrapper.this) == View.LAYOUT_DIRECTION_LTR;
            int rotation = seekbar.getRotationAngle();

            int thumbWidth = seekbar.getMeasuredWidth();
            int thumbHeight = seekbar.getMeasuredHeight();

            int wrapperPaddings = getPaddingLeft() + getPaddingRight();
            int wrapperPaddingsH = getPaddingTop() + getPaddingBottom();
            // Centers the bar's thickness across the padded width; for example width 100, no
            // padding and a bar 40 tall give 30.
            float translationX = (Math.max(0, wrapperWidth - wrapperPaddings) - thumbHeight) * 0.5f;

            ViewGroup.LayoutParams lp = seekbar.getLayoutParams();
            lp.width = Math.max(0, wrapperHeight - wrapperPaddingsH);
            lp.height = LayoutParams.WRAP_CONTENT;
            seekbar.setLayoutParams(lp);

            // The pivot is the bar's top-left corner in left-to-right layouts and its top-right
            // corner otherwise.
            seekbar.setPivotX(isLtr ? 0 : Math.max(0, wrapperHeight - wrapperPaddingsH));
            seekbar.setPivotY(0);

            // Any other angle leaves rotation and translation as they were.
            switch (rotation) {
                case 90:
                    seekbar.setRotation(90);
                    if (isLtr) {
                        // Turning 90 degrees about the top-left puts the bar left of the pivot, so
                        // it is pushed right by its thickness plus the centering offset; with the
                        // numbers above it spans 30 to 70.
                        seekbar.setTranslationX(thumbHeight + translationX);
                        seekbar.setTranslationY(0);
                    } else {
                        seekbar.setTranslationX(-translationX);
                        seekbar.setTranslationY(thumbWidth);
                    }
                    break;
                case 270:
                    seekbar.setRotation(270);
                    if (isLtr) {
                        // At 270 degrees the bar rises above the pivot, so it is moved down by its
                        // measured length and right by the centering offset.
                        seekbar.setTranslationX(translationX);
                        seekbar.setTranslationY(thumbWidth);
                    } else {
                        seekbar.setTranslationX(-(translationX + thumbHeight));
                        seekbar.setTranslationY(0);
                    }
                    break;
            }
        }
    }

    private VerticalSeekBar getChildSeekBar() {
        // Only the first child counts, and only if it is a VerticalSeekBar.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return (child instanceof VerticalSeekBar) ? (VerticalSeekBar) child : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        VerticalSeekBar seekBar = getChildSeekBar();

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // With an exact width, or no seek bar, the FrameLayout default measuring applies.
        if (seekBar != null && widthSpecMode != View.MeasureSpec.EXACTLY) {
            int wrapperPaddings = getPaddingLeft() + getPaddingRight();
            int wrapperPaddingsH = getPaddingTop() + getPaddingBottom();
            int seekBarWidth = 0;
            int seekBarHeight = 0;
            int newSeekBarWidthSpecMode = widthSpecMode;
            int newSeekBarWidthSpecSize = Math.max(0, widthSpecSize - wrapperPaddings);

            int newSeekBarHeightSpecMode = heightSpecMode;
            int newSeekBarHeightSpecSize = Math.max(0, heightSpecSize - wrapperPaddingsH);

            if (isChildRotated()) {
                // A rotated child is measured with width and height swapped.
                seekBar.measure(
                        MeasureSpec.makeMeasureSpec(newSeekBarHeightSpecSize,
                                newSeekBarHeightSpecMode),
                        MeasureSpec.makeMeasureSpec(newSeekBarWidthSpecSize,
                                newSeekBarWidthSpecMode));

                // Swapping back gives the room the rotated bar takes on screen; for example height
                // exactly 300 and width at most 100 can give a 300 by 40 bar, so the wrapper asks
                // for 40 by 300.
                seekBarWidth = seekBar.getMeasuredHeight();
                seekBarHeight = seekBar.getMeasuredWidth();
            } else {
                seekBar.measure(
                        MeasureSpec.makeMeasureSpec(newSeekBarWidthSpecSize,
                                newSeekBarWidthSpecMode),
                        MeasureSpec.makeMeasureSpec(newSeekBarHeightSpecSize,
                                newSeekBarHeightSpecMode));

                seekBarWidth = seekBar.getMeasuredWidth();
                seekBarHeight = seekBar.getMeasuredHeight();
            }

            // resolveSizeAndState keeps the wanted size, padding included, within the parent's
            // limits.
            setMeasuredDimension(
                    View.resolveSizeAndState(seekBarWidth + wrapperPaddings, widthMeasureSpec, 0),
                    View.resolveSizeAndState(seekBarHeight + wrapperPaddingsH, heightMeasureSpec,
                            0));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The child's rotation mode is checked on every size change, so a changed mode takes
        // effect on the next one.
        if (isChildRotated()) {
            layoutRotated(w, h, oldw, oldh);
        } else {
            layoutUpright(w, h, oldw, oldh);
        }
    }

    private void layoutUpright(int w, int h, int oldw, int oldh) {
        VerticalSeekBar seekBar = getChildSeekBar();
        if (seekBar != null) {
            int wrapperPaddings = getPaddingLeft() + getPaddingRight();
            int wrapperPaddingsH = getPaddingTop() + getPaddingBottom();

            LayoutParams lp = (LayoutParams) seekBar.getLayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = Math.max(0, h - wrapperPaddingsH);
            seekBar.setLayoutParams(lp);

            // The first, unconstrained measure gives the bar's natural width used for centering
            // below; the second fixes its height to the padded height.
            seekBar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int seekBarWidth = seekBar.getMeasuredWidth();
            seekBar.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, w - wrapperPaddings),
                            MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(0, h - wrapperPaddingsH),
                            MeasureSpec.EXACTLY));

            // Center the seek bar horizontally within the padded width.
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            // For example width 100, no padding and a natural width of 40 give a left margin of
            // 30; LEFT gravity makes the margin count from the left edge.
            int x = (Math.max(0, w - wrapperPaddings) - seekBarWidth) / 2;
            lp.leftMargin = x;
            seekBar.setLayoutParams(lp);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void layoutRotated(int w, int h, int oldw, int oldh) {
        VerticalSeekBar seekBar = getChildSeekBar();
        if (seekBar != null) {
            int wrapperPaddings = getPaddingLeft() + getPaddingRight();
            int wrapperPaddingsH = getPaddingTop() + getPaddingBottom();

            // Measured with its length equal to the padded height, so applyRotation reads fresh
            // sizes: the measured width as the length and the measured height as the thickness.
            seekBar.measure(MeasureSpec.makeMeasureSpec(Math.max(0, h - wrapperPaddingsH),
                    MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(Math.max(0, w - wrapperPaddings), MeasureSpec.AT_MOST));
        }

        applyRotation(w, h);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
