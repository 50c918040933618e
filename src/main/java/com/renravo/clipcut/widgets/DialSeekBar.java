/*
 * A horizontal dial with tickCount (11) evenly spaced ticks and a thin thumb that snaps between
 * them. Sizes start as dp values and are converted to pixels once in initPaints. During a drag,
 * the tick nearest the finger becomes nowPosition if it differs and no animation is running, and
 * animateTo slides thumbX there over 80 ms using handler-posted frames. On finger up the listener
 * receives nowPosition through the handler. setNowPosition places the thumb directly, with no
 * animation or callback.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivimex.giphy.R;

import it.sephiroth.android.library.imagezoom.a.a_2;
import it.sephiroth.android.library.imagezoom.a.b_2;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class DialSeekBar extends View {
    private int tickCount = 11;
    /**
     * These sizes are in dp until initPaints replaces each one with its pixel value.
     */
    private int thumbWidth = 3;
    private int thumbHeight = 30;
    private int tickHeight = 15;
    private int tickStroke = 1;
    private int barStroke = 2;
    private int barHeight = 40;
    private Paint tickPaint = new Paint();
    private Paint thumbPaint = new Paint();
    /**
     * The touch loop also uses this field as its counter, so after a move it holds the matched
     * tick, or tickCount if none matched.
     */
    private int tickIndex = 0;
    private PointF startPoint;
    private PointF endPoint;
    private int nowPosition = 0;
    private RectF thumbRect;
    private int thumbX = 0;
    private boolean animating;
    /**
     * The Handler is bound to the looper of the thread that constructs the view, so animation
     * frames and the change callback run there.
     */
    private Handler handler = new Handler();
    private b_2 easing = new a_2();
    private int padding = 2;
    private boolean pressed;
    // Moves the thumb by the given offset over the duration, then snaps it to the target x
    protected void animateTo(float x, float y,final double duration,int tar) {
        final double fromX = x;
        final double fromY = y;
        final int target = tar;
        final long startTime = System.currentTimeMillis();
        animating = true;
        handler.post(new Runnable() {
            double lastX = 0;
            double lastY = 0;
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Elapsed time is capped at duration, so the last frame uses exactly duration and
                // then ends the loop.
                double t = Math.min(duration, now - startTime);
                double dx = easing.b(t, 0, fromX, duration);
                double dy = easing.b(t, 0, fromY, duration);
                moveThumb(dx-lastX,dy-lastY);
                lastX = dx;
                lastY = dy;
                if (t < duration) {
                    handler.post(this);
                } else {
                    animating = false;
                    // The incremental moves are truncated to int in moveThumb and can fall short,
                    // so the thumb is snapped to the exact target at the end.
                    thumbX =target;
                    invalidate();
                }
            }
        });
    }
    private void moveThumb(double dx,double dy){
        // The cast truncates toward zero each frame, so fractional steps are lost and add up over
        // a run.
        thumbX = (int)(thumbX+dx);
        invalidate();
    }

    public DialSeekBar(Context context) {
        this(context, null);
    }
    private int getBarWidth(){
        return getWidth()-padding*2;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After this shift tick 0 sits at x = 0, the same coordinates thumbX and touchX use;
        // touchX subtracts padding for this reason.
        canvas.translate(padding, 0);
        startPoint.x = 0;
        startPoint.y = barHeight / 2f;
        endPoint.x = getBarWidth();
        endPoint.y = barHeight / 2f;
        tickPaint.setStrokeWidth(barStroke);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, tickPaint);
        tickPaint.setStrokeWidth(tickStroke);
        for (int i = 0; i < tickCount; i++) {
            // Example: with a bar width of 500 px and 11 ticks the spacing is 50 px, so tick 3 is
            // drawn at x = 150.
            float x = (float) getBarWidth() / (tickCount - 1) * i;
            startPoint.y = (barHeight - tickHeight) / 2f;
            endPoint.y = startPoint.y + tickHeight;
            startPoint.x = x;
            endPoint.x = x;
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, tickPaint);
        }
        // The thumb is centred vertically within barHeight, not the view's height.
        thumbRect.set(thumbX-thumbWidth/2f,(barHeight-thumbHeight)/2f,thumbX+thumbWidth/2f,
                (barHeight-thumbHeight)/2f+thumbHeight);
        canvas.drawRoundRect(thumbRect,thumbWidth/2f,thumbWidth/2f,thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning pressed, which is true from DOWN on, is what makes the view keep receiving
        // MOVE and UP events.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            pressed = true;
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            pressed = false;
            // Posting delays the callback until after this event returns; it reports nowPosition
            // even if the thumb's animation is still running.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null){
                        listener.onChanged(nowPosition);
                    }
                }
            });
        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
            touchX = Math.round(event.getX()-padding);
            // Snap to the tick closest to the finger
            float lastX = -1;
            for (tickIndex=0;tickIndex<tickCount;tickIndex++){
                float x = (float) getBarWidth() / (tickCount - 1) * tickIndex;
                float step = (float) getBarWidth() / (tickCount - 1);
                // With 50 px spacing, a touchX of 170 matches tick 3 (|170 − 150| = 20 < 25). A
                // touch exactly halfway, such as 175, matches neither tick, and neither does one
                // more than half a step beyond either end; the thumb then stays put.
                if(Math.abs(touchX-x)<step/2){
                    lastX = x;
                    break;
                }
            }
            // A new tick reached while an animation runs is ignored and nowPosition is left
            // unchanged, so a fast drag may need a further move to land on it.
            if(!animating && lastX!=-1&&tickIndex!=nowPosition){
                nowPosition = tickIndex;
                // The offset is measured from the thumb's current position, and the 80 ms slide
                // ends exactly on the tick's x.
                animateTo(lastX-thumbX,0f,80,Math.round(lastX));
            }
        }
        return pressed;
    }

    public interface OnDialChangeListener{
        void onChanged(int position);
    }
    private OnDialChangeListener listener;
    private int touchX;

    public void setListener(OnDialChangeListener onDialChangeListener) {
        this.listener = onDialChangeListener;
    }

    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        // thumbX is computed from the current width and is not recomputed when the size changes,
        // so it lands on the tick only if the view already has its final width.
        thumbX = Math.round((getBarWidth()/(tickCount-1f)*nowPosition));
        invalidate();
    }

    public DialSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * This runs once, from the constructor; running it again would convert the already-converted
     * pixel values a second time.
     */
    private void initPaints(){
        thumbWidth = DisplayUtil.dip2px(getContext(), thumbWidth);
        thumbHeight = DisplayUtil.dip2px(getContext(), thumbHeight);
        tickHeight = DisplayUtil.dip2px(getContext(), tickHeight);
        tickStroke = DisplayUtil.dip2px(getContext(), tickStroke);
        barStroke = DisplayUtil.dip2px(getContext(), barStroke);
        barHeight = DisplayUtil.dip2px(getContext(), barHeight);
        padding = DisplayUtil.dip2px(getContext(),padding);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));
        startPoint = new PointF();
        endPoint = new PointF();
        thumbRect = new RectF();
    }
}
