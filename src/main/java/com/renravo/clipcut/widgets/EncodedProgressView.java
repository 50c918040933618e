/*
 * A view that draws a white stroke around its edges. As progress rises from 0 to maxProgress, the
 * stroke grows clockwise from the top-left corner. The first size change builds the border
 * rectangle inset by half the stroke, and a later stroke width change shifts that rectangle so the
 * stroke's outer edge stays on the view's edge. Each draw measures the border and strokes only the
 * share of its length that progress gives. The end listener is called on every draw where progress
 * is exactly at the maximum.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class EncodedProgressView extends View {

    private PathMeasure pathMeasure;
    private int strokeWidth;

    private Path borderPath;
    private Path progressPath;
    /**
     * Progress of 1000 means a full border, e.g. 250 traces a quarter of its length.
     */
    private int maxProgress = 1000;
    private Paint paint;

    private float pathLength;
    private int progress;
    private float progressRatio;
    /**
     * True until the first size change; until then a width change only stores the new width, and
     * the border is built from it later.
     */
    private boolean firstSize = true;

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    private OnAnimationEndListener animationEndListener;

    public void setOnAnimationEndListener(OnAnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    public EncodedProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DisplayUtil.dip2px(context, 3);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(strokeWidth);
        borderPath = new Path();
        progressPath = new Path();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate is for the main thread only, so other threads use postInvalidate; progress
        // can be set from any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
        // The ratio is set after the redraw request; the draw runs later and sees the new value.
        progressRatio = progress / (float) maxProgress;
        Log.d("zzzz", "value:" + progressRatio);
    }

    public void setStrokeWidth(int strokeWidth) {
        if (!firstSize) {
            RectF bounds = new RectF();
            borderPath.computeBounds(bounds, true);
            // Insetting by half the width change keeps the stroke's outer edge at the view's edge,
            // e.g. 3 px to 9 px insets the rectangle 3 px per side.
            float delta = (strokeWidth - this.strokeWidth) / 2f;
            bounds.inset(delta, delta);
            borderPath.reset();
            borderPath.moveTo(bounds.left, bounds.top);
            borderPath.lineTo(bounds.right, bounds.top);
            borderPath.lineTo(bounds.right, bounds.bottom);
            borderPath.lineTo(bounds.left, bounds.bottom);
            borderPath.lineTo(bounds.left, bounds.top);
            borderPath.close();
        }
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measured on every draw, so a rebuilt border is used straight away, with the path treated
        // as closed.
        pathMeasure = new PathMeasure(borderPath, true);
        pathLength = pathMeasure.getLength();
        Log.d("zzzz", "length:" + pathLength);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // For a 200×100 view with a 6 px stroke, the border is 2×194 + 2×94 = 576 long, so a ratio
        // of 0.25 draws 144 px and stops on the top edge.
        float length = pathLength * progressRatio;
        progressPath.reset();
        progressPath.moveTo(strokeWidth / 2, strokeWidth / 2);
        progressPath.lineTo(strokeWidth / 2, strokeWidth / 2);
        // The segment starts at length 0, which is the border's top-left starting point.
        pathMeasure.getSegment(0f, length, progressPath, true);
        canvas.drawPath(progressPath, paint);
        // Fires only when progress equals maxProgress exactly, and again on each redraw while it
        // stays there.
        if (progressRatio == 1f) {
            if (animationEndListener != null) {
                animationEndListener.onAnimationEnd();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change builds the border; later size changes keep the earlier
        // rectangle.
        if (firstSize) {
            borderPath.reset();
            borderPath.moveTo(strokeWidth / 2f, strokeWidth / 2f);
            borderPath.lineTo(w - strokeWidth / 2f, strokeWidth / 2f);
            borderPath.lineTo(w - strokeWidth / 2f, h - strokeWidth / 2f);
            borderPath.lineTo(strokeWidth / 2f, h - strokeWidth / 2f);
            borderPath.lineTo(strokeWidth / 2f, strokeWidth / 2f);
            borderPath.close();
        }
        firstSize = false;
    }
}
