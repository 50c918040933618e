/*
 * Draws five rounded bars that pulse in height as an Animatable drawable. start() creates one
 * repeating ValueAnimator per bar, only once, then attaches each bar's update listener from
 * updateListeners and starts them. Each update writes that bar's scale into barScales and
 * invalidates, and draw reads barScales. stop() removes the listeners and ends the animators, and
 * a later start() attaches them again from the map.
 */
package com.renravo.clipcut.view.audioload;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public class BarLoadingDrawable extends Drawable implements Animatable {


    private ArrayList<ValueAnimator> animators;
    private boolean animatorsCreated;
    /**
     * Keeps each animator's listener separate from the animator. stopAnimators removes all update
     * listeners, and startAnimators must be able to attach them again.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners;

    {
        updateListeners = new HashMap<>();
    }


    private int alpha = 255;
    float[] barScales = {1, 1, 1, 1, 1};

    private static final Rect EMPTY_BOUNDS = new Rect();

    /**
     * Stays the shared empty rect, giving zero-size bars, until onBoundsChange replaces it with a
     * new Rect.
     */
    protected Rect bounds = EMPTY_BOUNDS;

    private Paint paint;

    public BarLoadingDrawable() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void ensureAnimators() {
        if (!animatorsCreated) {

            animators = createAnimators();
            animatorsCreated = true;
        }
    }

    private boolean hasStartedAnimators() {
        // Looks only at the first animator. An empty list gives false.
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    private void stopAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // Listeners are removed before end(), so the jump to the end value does not reach
                // barScales, and the bars keep the scale they had.
                if (animator != null && animator.isStarted()) {
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getBoundsWidth() {
        return bounds.width();
    }

    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // The delays are symmetric: the middle bar starts first, its neighbours 200 ms later and
        // the outer bars 400 ms later, so the pulse spreads outward. Each animator goes 1, 0.4, 1
        // over 450 ms and repeats without end, since -1 is ValueAnimator.INFINITE.
        final long[] delays = {400,200, 0, 200, 400};
        for (int i = 0; i < 5; i++) {
            final int index = i;

            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(450);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            putUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barScales[index] = (Float) animation.getAnimatedValue();
                    invalidateBars();
                }
            });

            animators.add(scaleAnim);

        }

        return animators;
    }

    public void invalidateBars() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {

        drawBars(canvas, paint);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void start() {
        ensureAnimators();

        if (animators == null) {
            return;
        }

        // A repeated start() while the first animator has started does nothing. This keeps the
        // animators from being restarted or given duplicate listeners.
        if (hasStartedAnimators()) {
            return;
        }

        startAnimators();
        invalidateSelf();
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);

    }

    public void putUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        updateListeners.put(animator, updateListener);
    }

    public void updateBounds(Rect bounds) {
        setBoundsRect(bounds.left, bounds.top, bounds.right, bounds.bottom);

    }

    public void setBoundsRect(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    public int getBoundsHeight() {
        return bounds.height();
    }

    public void drawBars(Canvas canvas, Paint paint) {

        // Integer division happens before the float conversion: width 100 gives 9 and height 50
        // gives 25.
        final float lineWidth = getBoundsWidth() / 11;
        final float lineHeight = getBoundsHeight() / 2;

        for (int i = 0; i < 5; i++) {
            canvas.save();
            // Bar i is centered at (2i + 1.5) times lineWidth from the canvas origin, not from
            // bounds.left. With lineWidth 10 the centers are at 15, 35, 55, 75 and 95.
            final float lineLeft = (i * 2 + 1 + 1) * lineWidth - lineWidth / 2;
            canvas.translate(lineLeft, lineHeight);
            canvas.scale(1, barScales[i]);
            // Each bar is 0.8 of the height before scaling and is scaled about the vertical
            // middle. Height 50 gives a span of 5 to 45 at scale 1 and 17 to 33 at scale 0.4. The
            // corner radius of 5 is scaled vertically too.
            canvas.drawRoundRect(new RectF(-lineWidth / 2, -getBoundsHeight() / 2.5f, lineWidth / 2, getBoundsHeight() / 2.5f),5,5, paint);
            canvas.restore();
        }
    }


}
