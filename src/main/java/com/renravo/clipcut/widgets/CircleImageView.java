/*
 * An ImageView that can optionally clip its drawing to a rounded rectangle covering the whole
 * view, with clipRadius as the corner radius. With clipping off it draws normally. Neither setter
 * invalidates, so a change takes effect on the next draw pass. Errors thrown while drawing are
 * printed and swallowed rather than propagated.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
    private Path clipPath;
    private float clipRadius;
    private boolean clipOutLines;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClip();
    }

    private void initClip() {
        clipPath = new Path();
        clipOutLines = false;
        // This clears the will-not-draw flag so the view's draw pass is not skipped.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clipOutLines) {
            try {
                super.draw(canvas);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            // The saved count is restored after drawing, so the clip does not leak into later
            // drawing on the shared canvas, even when super.draw throws.
            int state = canvas.save();
            clipPath.reset();
            // On a square 100×100 view, a clipRadius of 50 turns the rectangle into a circle.
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), clipRadius,clipRadius, Path.Direction.CW);
            try {
                // If clipping throws, the image is still drawn below, just without the clip.
                canvas.clipPath(clipPath, Region.Op.INTERSECT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                super.draw(canvas);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            canvas.restoreToCount(state);
        }
    }

    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
    }

    public void setClipRadius(float clipRadius) {
        this.clipRadius = clipRadius;
    }
}
