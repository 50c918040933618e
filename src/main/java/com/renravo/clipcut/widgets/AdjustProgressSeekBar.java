/*
 * Horizontal seek bar with progress from 0 to 1000. It draws a white track, a yellow fill up to
 * the progress and a yellow dot at its end, and it lets the user drag from the thumb to set the
 * value. Touches report start, change and stop to SeekBarListener, and setProgress calls from
 * outside are ignored while a drag is under way. The layout rectangles are rebuilt on the first
 * draw after a size change, and the touch target comes from the last draw.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class AdjustProgressSeekBar extends View {

    private int trackColor = Color.parseColor("#FFFFFF");
    private int progressColor =  Color.parseColor("#FFE052");
    private float touchDownX;
    /**
     * Range 0 to 1000; touch positions outside it are dropped rather than clamped.
     */
    private int progress =0;
    private boolean dragging;

    private Paint trackPaint;
    private Paint progressPaint;

    private RectF trackRect;
    private RectF progressRect;
    private RectF fillRect;
    private RectF thumbRect;
    private int strokeWidth;
    /**
     * Inset applied to each side of the track, and the starting value of fadeFrames.
     */
    private int thumbSize;

    private Handler handler=new Handler();
    /**
     * Counted down after release by the runnable posted in onTouchEvent.
     */
    private int fadeFrames;

    public AdjustProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokeWidth= DisplayUtil.dip2px(context,2.5f);
        thumbSize=DisplayUtil.dip2px(context,18f);

        trackPaint =new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);

        progressPaint=new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);


        progressRect=new RectF();
        fillRect=new RectF();
        thumbRect=new RectF();
    }

    public int getProgress(){
        return progress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built on the first draw after each size change, from the size at that time. Example:
        // width 300 and thumbSize 54 give a track from x 27 to x 273, which is 246 wide.
        if(trackRect==null){
            trackRect=new RectF(thumbSize /2.0f,(getHeight()-strokeWidth)/2.0f,
                    thumbSize /2.0f+getWidth()-thumbSize,(getHeight()-strokeWidth)/2.0f+strokeWidth);
        }

        // Example: a track from 27 to 273 (width 246) at progress 500 puts the progress end at 27
        // + 123 = 150.
        progressRect.set(trackRect);
        progressRect.right=progressRect.left+trackRect.width()*progress/1000f;

        // A square-cornered copy starting one stroke width in, drawn over the progress so that
        // only its left end stays rounded.
        fillRect.set(progressRect);
        fillRect.left=fillRect.left+strokeWidth;

        // Near the end of the track, the fill is stretched to within half a stroke of the track's
        // right edge so that it meets the end.
        if(trackRect.width()-fillRect.width()<strokeWidth*2){
            fillRect.right=trackRect.right-strokeWidth/2;
        }

        // The dot centre is clamped to the range from thumbSize/2 to width minus thumbSize/2.
        float progressTipLeft=progressRect.right;
        float progressTipTop=progressRect.top+strokeWidth/2.0f;
        if(progressTipLeft<thumbSize /2.0f){
            progressTipLeft= thumbSize /2f;
        }

        if(progressTipLeft>getWidth()- thumbSize /2.0f){
            progressTipLeft=getWidth()- thumbSize/2.0f;
        }
        // A square as tall as the view, centred on the dot; it serves only as the touch target.
        thumbRect.set(progressTipLeft-getHeight()/2.0f,progressTipTop-getHeight()/2.0f
                ,progressTipLeft+getHeight()/2.0f,progressTipTop+getHeight()/2.0f);

        canvas.drawRoundRect(trackRect,strokeWidth/2.0f,strokeWidth/2.0f, trackPaint);
        canvas.drawRoundRect(progressRect,strokeWidth/2.0f,strokeWidth/2.0f, progressPaint);
        canvas.drawRect(fillRect, progressPaint);

        // The dot radius is a fixed 18 pixels, independent of thumbSize and of the touch square.
        canvas.drawCircle(progressTipLeft,progressTipTop,18, progressPaint);

    }

    /**
     * dragging is cleared on every event and set again by a down on the thumb or by a move.
     * Returning false on a down outside the thumb means the rest of that gesture is not delivered
     * here. The position maps as round((x - track left) * 1000 / track width); for example, x 150
     * on a track starting at 27 and 246 wide gives 500.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        dragging =false;
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(thumbRect.contains(event.getX(),event.getY())){
                dragging =true;
                touchDownX =event.getX();

                int p = Math.round((touchDownX-trackRect.left)*1000f/trackRect.width());
                if(p>=0 && p<=1000){
                    progress=p;
                    if(listener!=null){
                        listener.onStartTracking(p);
                    }
                }

                fadeFrames= thumbSize;
            }else{
                dragging =false;
                fadeFrames = 0;
            }
        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
            dragging =true;

            touchDownX =event.getX();

            int p = Math.round((touchDownX-trackRect.left)*1000f/trackRect.width());
            if(p>=0 && p<=1000){
                progress=p;
                if(listener!=null){
                    listener.onProgressChanged(p);
                }
            }

            invalidate();
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            // Up returns false with dragging off, so setProgress takes effect again; the stop
            // callback gets the last in-range value.
            dragging=false;
            if(listener!=null){
                listener.onStopTracking(progress);
            }
            // Repeats every 30 ms, decrementing fadeFrames and redrawing each time, until
            // fadeFrames falls below strokeWidth; starting from 54 with strokeWidth 7, it runs 48
            // times.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fadeFrames--;

                    invalidate();

                    if(fadeFrames>=strokeWidth){
                        handler.postDelayed(this,30);
                    }
                }
            });
        }

        return dragging;
    }

    private SeekBarListener listener;

    public void setListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public interface SeekBarListener {

        void onStartTracking(int p);
        void onStopTracking(int p);
        void onProgressChanged(int p);
    }

    /**
     * Skipped while a drag is under way; p is stored without a range check.
     */
    public void setProgress(int p){
        if(!dragging){
            progress=p;
            invalidate();
        }
    }
}
