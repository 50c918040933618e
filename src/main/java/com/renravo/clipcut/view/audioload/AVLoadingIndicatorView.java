/*
 * Hosts a BarLoadingDrawable as the view's only content, sized to the whole view. The drawable is
 * started when the view becomes visible while attached or is attached while visible. It is stopped
 * on any other visibility change and on detach, so it does not keep animating off screen.
 */
package com.renravo.clipcut.view.audioload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the pulsing bars of BarLoadingDrawable; they animate while the view is visible and
 * attached.
 */
public class AVLoadingIndicatorView extends View {
    private final BarLoadingDrawable drawable = new BarLoadingDrawable();

    public AVLoadingIndicatorView(Context context) {
        super(context);
        // With this view as the callback, the drawable's invalidation requests come here, and
        // verifyDrawable accepts them.
        drawable.setCallback(this);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable.setCallback(this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && isAttachedToWindow()) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            drawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        drawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drawables start with empty bounds, so without this the bars would have no area to draw
        // into.
        drawable.setBounds(0, 0, w, h);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
