/*
 * A horizontal step slider that draws a bar, 17 tick marks, a rounded handle and, above the
 * handle, a prompt bitmap chosen by the current step. A touch move picks the nearest of 9 steps.
 * When that step differs from nowPosition, it stores the step, posts the listener callback and
 * animates handleMove through scrollBy, which reposts itself until its duration has passed and
 * then snaps to the step's pixel offset. promptBitmaps must be non-null, as loadImage leaves it,
 * whenever the view draws, because onDraw indexes it directly; releaseImage recycles the bitmaps
 * and nulls the array.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.a.a_2;
import it.sephiroth.android.library.imagezoom.a.b_2;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.animtext.R;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ShadowSeekBar extends View {
    private Handler mHandler = new Handler();
    private b_2 mEasing = new a_2();

    private onShadowSeekBarListener listener;
    private RectF handleRect;
    /**
     * Even indices draw full-height ticks and odd ones draw micro ticks; with 17 ticks over 9
     * steps the tick spacing is half the step spacing, so tick 2k sits exactly on step k.
     */
    private int lineSum=17;
    /**
     * These sizes start in dp and iniView turns them into pixels once, from the constructor, so
     * they are only pixels after construction.
     */
    private int handleWidth=3;
    private int handleHeight=30;
    private int tickMarkHeight=15;
    private int microTickMarkHeight=8;
    private int tickMarkWidth=1;
    private int barWidth=2;
    private int barMaxHeight=30;
    private int promptWidth=30;
    private int promptHeight=23;
    private int barMarginTop = 30;
    private Paint paint=new Paint();
    private Paint handlePaint=new Paint();
    private Paint paintC=new Paint();
    /**
     * Doubles as the loop index in onTouchEvent; when no step matches, it ends at seekbarsize (9).
     */
    private int position=0;
    /**
     * Step index 0..8, used directly to index promptBitmaps, so it must stay in that range.
     */
    private int nowPosition=0;
    private PointF pointStart;
    private PointF pointEnd;
    private RectF promptRect;
    /**
     * Handle centre in pixels along the bar, measured in the canvas after its half-prompt-width
     * shift.
     */
    private int handleMove=0;

    /**
     * Step count; it must equal the nine bitmaps loadImage creates, since nowPosition indexes that
     * array.
     */
    private int seekbarsize =9;
    private boolean isTouch;
    /**
     * True while a scrollBy animation runs; touch moves are ignored until it ends.
     */
    private boolean isScrollBy;
    private Bitmap[] promptBitmaps;
    /**
     * Used only by onSizeChanged; mHandler carries the listener posts and animation frames.
     */
    private Handler handler=new Handler();
    private int slideOffset;

    /**
     * Leaves half a prompt width free at each end, so a prompt centred on either end stays inside
     * the view. For example, a width of 330 px with a promptWidth of 30 px gives a 300 px bar.
     */
    private int getBarWidth(){
        return getWidth() - promptWidth;
    }

    private void iniView() {
        handleWidth=DisplayUtil.dip2px(getContext(),handleWidth);
        handleHeight=DisplayUtil.dip2px(getContext(),handleHeight);
        tickMarkHeight=DisplayUtil.dip2px(getContext(),tickMarkHeight);
        microTickMarkHeight=DisplayUtil.dip2px(getContext(),microTickMarkHeight);
        tickMarkWidth=DisplayUtil.dip2px(getContext(),tickMarkWidth);
        barWidth=DisplayUtil.dip2px(getContext(),barWidth);
        barMaxHeight=DisplayUtil.dip2px(getContext(),barMaxHeight);
        promptWidth=DisplayUtil.dip2px(getContext(),promptWidth);
        promptHeight=DisplayUtil.dip2px(getContext(),promptHeight);
        barMarginTop=DisplayUtil.dip2px(getContext(),barMarginTop);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color_new));

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_colornew));

        pointStart =new PointF();
        pointEnd =new PointF();

        handleRect=new RectF();
        promptRect=new RectF();

    }

    public ShadowSeekBar(Context context) {
        this(context,null);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    /**
     * dy is ignored. The += onto the int field drops the fractional part of each frame's dx, so
     * scrollBy's final snap removes the accumulated drift.
     */
    private void panBy(double dx, double dy) {
        handleMove += dx;
        invalidate();
    }

    /**
     * Array index equals step index, so promptBitmaps[k] is the prompt shown at step k.
     */
    public void loadImage(){
        promptBitmaps = new Bitmap[9];
        promptBitmaps[0] = AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/img_text_shadow_path_01.png");
        promptBitmaps[1] = AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/img_text_shadow_path_02.png");
        promptBitmaps[2] = AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/img_text_shadow_path_03.png");
        promptBitmaps[3] = AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/img_text_shadow_path_04.png");
        promptBitmaps[4] = AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/img_text_shadow_path_05.png");
        promptBitmaps[5] = AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/img_text_shadow_path_06.png");
        promptBitmaps[6] = AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/img_text_shadow_path_07.png");
        promptBitmaps[7] = AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/img_text_shadow_path_08.png");
        promptBitmaps[8] = AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/img_text_shadow_path_09.png");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All drawing below uses bar coordinates, where x = 0 is the bar start.
        canvas.translate(promptWidth/2f,0);
        pointStart.x =0;
        pointStart.y = barMarginTop +barMaxHeight /2f;
        pointEnd.x = getBarWidth();
        pointEnd.y = barMarginTop + barMaxHeight /2f;
        paint.setStrokeWidth(barWidth);
        canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y,paint);
        paint.setStrokeWidth(tickMarkWidth);
        for (int i=0;i<lineSum;i++){
            // For example, a 320 px bar gives a tick spacing of 320/16 = 20, so i = 4 lands at 80,
            // which is also step 2 (320/8 × 2).
            float x = getBarWidth() / (lineSum * 1.f - 1f) * i;
            if (i % 2 == 0) {
                // Centres the tick vertically inside the barMaxHeight band, which is also the
                // bar's centre line.
                pointStart.y = barMarginTop + (barMaxHeight - tickMarkHeight) /2f;
                pointEnd.y = pointStart.y + tickMarkHeight;
                paint.setAlpha(255);
            }else{
                pointStart.y= barMarginTop + (barMaxHeight - microTickMarkHeight) /2f;
                pointEnd.y = pointStart.y + microTickMarkHeight;
                paint.setAlpha(178);
            }
            pointStart.x = x;
            pointEnd.x = x;
            canvas.drawLine(pointStart.x, pointStart.y, x, pointEnd.y, paint);
        }
        // The handle hangs down from barMarginTop, centred horizontally on handleMove.
        handleRect.set(handleMove- handleWidth /2f, barMarginTop,handleMove+ handleWidth /2f, barMarginTop + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth /2f, handleWidth /2f,handlePaint);

        // The prompt occupies the strip from y = 0 to promptHeight, above the bar, with the whole
        // bitmap scaled into it.
        promptRect.set(handleMove- promptWidth /2f, 0,handleMove+ promptWidth /2f,promptHeight);
        Bitmap bmp = promptBitmaps[nowPosition];
        if(bmp != null && !bmp.isRecycled()){
            canvas.drawBitmap(bmp,new Rect(0,0,bmp.getWidth(),bmp.getHeight()),promptRect,null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getBarWidth depends on the view width, so handleMove is recomputed from nowPosition
        // after the size settles.
        handler.postDelayed(() -> setNowPosition(nowPosition),100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Shifts the touch x into bar coordinates to match the canvas translation in onDraw.
            slideOffset = Math.round(event.getX() - promptWidth/2f);
            // find the step whose position lies within half a step of the touch; -1 if none
            float x = -1;
            // The match tolerance is half a step. On a 320 px bar, steps are 40 apart: a
            // slideOffset of 95 is 15 from step 2 (at 80) and matches, while 100 is exactly 20
            // from both step 2 and step 3, so neither matches and x stays -1.
            for (position=0;position<seekbarsize;position++){
                float stepX = getBarWidth() / (seekbarsize * 1f - 1f) * position;
                if (Math.abs(slideOffset - stepX) < getBarWidth() / (seekbarsize * 1f - 1f) / 2) {
                    x = stepX;
                    break;
                }
            }
            if (!isScrollBy) {
                // Moves that land between steps or on the current step change nothing.
                if(x != -1 && position != nowPosition){
                    nowPosition = position;
                    // The listener gets the step chosen now, even if a later move changes the
                    // field position before the runnable runs.
                    final int changedPosition = position;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onChanged(changedPosition);
                        }
                    });
                    // Animates over 80 ms by the distance from the current handle to the step,
                    // then fixes handleMove at the rounded step x.
                    scrollBy(x - handleMove, 0, 80, Math.round(x));
                }
            }
        }
        // Returning true on ACTION_DOWN keeps the following MOVE and UP events coming to this
        // view.
        return isTouch;
    }

    /**
     * The bitmaps cannot be drawn after recycle; loadImage has to run again before the next draw.
     */
    public void releaseImage(){
        if (promptBitmaps != null) {
            for (Bitmap b : promptBitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }

        promptBitmaps = null;
    }

    /**
     * The handleMove parameter is the final position and shadows the field, hence
     * ShadowSeekBar.this below. Each frame applies only the change since the previous frame,
     * tracked in old_x and old_y.
     */
    protected void scrollBy(final float dx, final float dy, final double duration, final int handleMove) {
        final long startTime = System.currentTimeMillis();
        isScrollBy = true;
        mHandler.post(new Runnable() {
            double old_x = 0;
            double old_y = 0;

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Clamping to duration makes the last frame use exactly the full duration, so that
                // frame ends the loop.
                double currentMs = Math.min(duration, now - startTime);
                double x = mEasing.b(currentMs, 0, dx, duration);
                double y = mEasing.b(currentMs, 0, dy, duration);
                panBy(x - old_x, y - old_y);
                old_x = x;
                old_y = y;
                if (currentMs < duration) {
                    mHandler.post(this);
                }else {
                    isScrollBy = false;
                    ShadowSeekBar.this.handleMove = handleMove;
                    invalidate();
                }
            }
        });
    }

    public void setListener(onShadowSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Doesn't notify the listener. For example, on a 320 px bar step 3 gives a handleMove of 320/8
     * × 3 = 120.
     */
    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        handleMove = Math.round(getBarWidth() / (seekbarsize * 1f - 1f) * nowPosition);
        invalidate();
    }

    /**
     * onChanged receives the new step index 0..8, posted through mHandler from onTouchEvent.
     */
    public interface onShadowSeekBarListener {
        void onChanged(int position);
    }
}
