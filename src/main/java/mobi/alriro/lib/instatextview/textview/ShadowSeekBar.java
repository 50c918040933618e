/*
 * Draws a horizontal slider with 37 tick marks, a rounded thumb and a prompt bitmap above the
 * thumb, and snaps dragging to ten stops numbered 0 to 9. A move event that comes within half a
 * stop spacing of a new stop updates nowPosition, posts the listener call and starts an 80 ms
 * animation of handleMove toward that stop. onDraw then paints everything from handleMove and
 * nowPosition. loadImage has to run before the first draw, because onDraw indexes promptBitmaps
 * with nowPosition; releaseImage recycles the bitmaps.
 */
package mobi.alriro.lib.instatextview.textview;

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
import mobi.alriro.lib.sysutillib.DisplayUtil;

import mobi.alriro.lib.instatextview.R;

public class ShadowSeekBar extends View {
    private onShadowSeekBarListener listener;

    /**
     * onChanged receives the stop index, from 0 to 9, that a drag has just snapped to.
     */
    public interface onShadowSeekBarListener{
        void onChanged(int position);
    }

    /**
     * Runs listener callbacks and animation frames on the thread that built the view.
     */
    private Handler mHandler = new Handler();
    private boolean isScrollBy;
    private boolean isTouch;
    /**
     * scrollBy calls this each frame to turn elapsed time into the thumb's cumulative offset.
     */
    private b_2 mEasing = new a_2();
    //刻度线数量
    private int lineSum = 37;
    //滑块宽度
    private int handleWidth = 3;
    //滑块高度
    private int handleHeight = 30;
    //主游标高度
    private int tickMarkHeight = 15;
    //次游标高度
    private int microTickMarkHeight=8;
    //游标宽度
    private int tickMarkWidth=1;
    //bar线条粗细
    private int barWidth=2;
    //bar的最大高度
    private int barMaxHeight=30;
    //提示图宽度
    private int promptWidth=30;
    //提示图高度
    private int promptHeight=23;
    //bar距离top 距离
    private int barMarginTop=30;

    //画笔
    private Paint paint = new Paint();
    private Paint handlePaint = new Paint();

    private PointF pointStart;
    private PointF pointEnd;
    private RectF handleRect;
    private RectF promptRect;
    private Bitmap[] promptBitmaps;

    private int position=0;
    private int nowPosition=0;
    /**
     * Thumb x in pixels, measured from the bar start after the promptWidth/2 canvas shift. Both
     * the animation and setNowPosition write it.
     */
    private int handleMove=0;
    /**
     * Touch x moved into the same shifted coordinates as handleMove.
     */
    private int slideOffset;

    public ShadowSeekBar(Context context) {
        this(context, null);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    /**
     * The bar leaves half a prompt width on each side, so the prompt image still fits when the
     * thumb sits on the first or last stop.
     */
    private int getBarWidth(){
       return getWidth()-promptWidth;

    }

    /**
     * Turns the dp defaults into pixels in place. It runs once, from the constructor, because a
     * second call would scale the values again.
     */
    private void iniView() {
        //尺寸由dp转换为px
        handleWidth= DisplayUtil.dip2px(getContext(),handleWidth);
        handleHeight= DisplayUtil.dip2px(getContext(),handleHeight);
        tickMarkHeight= DisplayUtil.dip2px(getContext(),tickMarkHeight);
        microTickMarkHeight= DisplayUtil.dip2px(getContext(),microTickMarkHeight);
        tickMarkWidth= DisplayUtil.dip2px(getContext(),tickMarkWidth);
        barWidth= DisplayUtil.dip2px(getContext(),barWidth);
        barMaxHeight= DisplayUtil.dip2px(getContext(),barMaxHeight);
        promptWidth= DisplayUtil.dip2px(getContext(),promptWidth);
        promptHeight= DisplayUtil.dip2px(getContext(),promptHeight);
        barMarginTop= DisplayUtil.dip2px(getContext(),barMarginTop);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));
        pointStart=new PointF();
        pointEnd=new PointF();
        handleRect=new RectF();
        promptRect=new RectF();
    }

    /**
     * The int += double compound assignment drops the fractional part each frame, so the summed
     * steps can fall short of the distance. scrollBy fixes this by setting handleMove to the exact
     * target at the end.
     */
    private void panBy(double dx, double dy) {
        this.handleMove+=dx;
        invalidate();
    }
    /**
     * Bitmap index i is the prompt for stop i, so the array has to stay at ten entries to match
     * the ten stops.
     */
    public void loadImage(){
       promptBitmaps=new Bitmap[]{AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/01.png"),
                AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/02.png"),
                AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/03.png"),
                AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/04.png"),
                AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/05.png"),
                AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/06.png"),
                AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/07.png"),
                AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/08.png"),
                AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/09.png"),
                AssetBitmapLoader.loadBitmap(getResources(),"text/shadows/10.png")};
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shifting by half the prompt width puts x = 0 at the first stop. All later x values,
        // handleMove included, use this origin.
        canvas.translate(promptWidth/2.0f,0);
        //画主barLine
        //生成bar的起始point
        pointStart.x=0;
        pointStart.y=barMarginTop+(barMaxHeight/2.0f);
        //生成bar的终点point
        pointEnd.x=getBarWidth();
        pointEnd.y=barMarginTop+(barMaxHeight/2.0f);
        paint.setStrokeWidth(barWidth);

        canvas.drawLine(pointStart.x, pointStart.y,
                        pointEnd.x, pointEnd.y,
                        paint
                        );

        //画游标-小游标
        paint.setStrokeWidth(tickMarkWidth);
        for (int i = 0; i < lineSum; i++) {
            // Ticks are spaced barWidth/36 apart, so tick 4k lands at barWidth/9*k, which is stop
            // k. With a 900 px bar the stops fall every 100 px and the minor ticks every 25 px.
            float point_x=(float)getBarWidth()/(lineSum-1)*i;
            // Indices 0, 4, ..., 36 give ten tall ticks that mark the ten stops; the rest are
            // short.
            if(i%4==0){
                pointStart.y=barMarginTop+(barMaxHeight-tickMarkHeight)/2.0f;
                pointEnd.y=pointStart.y+tickMarkHeight;
            }else{
                pointStart.y=barMarginTop+(barMaxHeight-microTickMarkHeight)/2.0f;
                pointEnd.y=pointStart.y+microTickMarkHeight;
            }
            pointStart.x=point_x;
            pointEnd.x=point_x;
            canvas.drawLine(pointStart.x, pointStart.y,
                            point_x, pointEnd.y,
                            paint
            );
        }

        //画滑块
        handleRect.set(handleMove-handleWidth/2.0f,
                barMarginTop,
                handleMove+handleWidth/2.0f,
                barMarginTop+handleHeight
                );
        canvas.drawRoundRect(handleRect,handleWidth/2.0f,handleWidth/2.0f,handlePaint);

        //画提示图片
        promptRect.set(handleMove-promptWidth/2.0f,
                0,
                handleMove+promptWidth/2.0f,
                promptHeight
        );
        // nowPosition must stay between 0 and 9 to index the ten prompts.
        Bitmap promptBitmap=promptBitmaps[nowPosition];
        // A null or recycled entry only skips the prompt; the bar, ticks and thumb still draw.
        if(promptBitmap!=null&&!promptBitmap.isRecycled()){
            canvas.drawBitmap(promptBitmap,
                    new Rect(0,0,promptBitmap.getWidth(),promptBitmap.getHeight()),
                    promptRect,
                    null
            );
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true after ACTION_DOWN keeps the following move events coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            slideOffset = Math.round(event.getX()-promptWidth/2.0f);

            //查找触摸点附近的档位，找不到时为-1
            float findPoint=-1;
            // The loop reuses the position field as its counter. When no stop is close enough it
            // leaves position at 10 and findPoint at -1.
            for (position=0;position<10;position++){
               float checkPoint=getBarWidth()/9.0f*position;
               float settableDistance=(getBarWidth()/9.0f)/2.0f;
                // Each stop catches touches within half a spacing of it. With a 900 px bar,
                // slideOffset 230 is 30 px from 200, under the 50 px radius, so it selects stop 2.
                if(Math.abs(slideOffset-checkPoint)<settableDistance){
                    findPoint=checkPoint;
                    break;
                }

            }

            // Snapping is ignored while an animation runs, so a fast drag can skip stops. Staying
            // on the current stop does nothing.
            if(!isScrollBy&&findPoint!=-1){
                if(position!=nowPosition) {
                    nowPosition=position;

                    // The listener gets the stop chosen when the runnable was posted, even if a
                    // later move changes the field position in between.
                    final int changedPosition=position;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null){
                                listener.onChanged(changedPosition);
                            }
                        }
                    });
                    // Moves the thumb by the gap from its current x to the stop over 80 ms, and
                    // ends exactly on the rounded stop x.
                    scrollBy(findPoint-handleMove, 0,80,Math.round(findPoint));
                }

            }

        }
        // Returns false after ACTION_UP, and the last value for any other action.
        return isTouch;
    }
    /**
     * 释放图片
     */
    public void releaseImage(){
        // Recycles every bitmap still alive and then drops the array, so loadImage must run again
        // before the next draw.
        if(promptBitmaps!=null){
            for(Bitmap bitmap:promptBitmaps){
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
        promptBitmaps=null;
    }

    /**
     * Each frame adds only the change in eased offset since the previous frame to handleMove.
     * isScrollBy stays true until the final frame.
     */
    protected void scrollBy( final float distanceX, final float distanceY, final double durationMs,final int target ) {
        final double dx = distanceX;
        final double dy = distanceY;
        final long startTime = System.currentTimeMillis();
        isScrollBy=true;
        mHandler.post(new Runnable() {
                          // Cumulative offsets from the previous frame; the per-frame step is the
                          // new value minus these.
                          double old_x	= 0;
                          double old_y	= 0;

                          @Override
                          public void run() {
                              long currentMS = System.currentTimeMillis();
                              // Elapsed time is capped at durationMs, so the last frame evaluates
                              // the curve at the full duration.
                              double x = Math.min( durationMs, (currentMS - startTime) );
                              double newX = mEasing.b( x, 0, dx, durationMs );
                              double newY = mEasing.b( x, 0, dy, durationMs );
                              double diffX = newX - old_x;
                              double diffY = newY - old_y;

                              panBy(diffX, diffY);
                              old_x = newX;
                              old_y = newY;
                              // Frames are reposted until the duration has passed; the final frame
                              // clears isScrollBy and places the thumb on the target.
                              if ( x < durationMs ) {
                                  mHandler.post( this );

                              } else {
                                  isScrollBy=false;
                                  handleMove=target;
                                  invalidate();
                              }
                          }
                      }
        );

    }

    public void setListener(onShadowSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Places the thumb directly, with no animation and no listener call. The x comes from
     * getWidth, so it is only correct after layout, and the value must be 0 to 9 for onDraw's
     * bitmap lookup.
     */
    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        this.handleMove=Math.round((getBarWidth()/9.0f)*nowPosition);
        invalidate();
    }
}
