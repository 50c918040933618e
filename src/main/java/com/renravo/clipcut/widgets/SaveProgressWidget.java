/*
 * Draws a ring-shaped progress arc that can also spin. onDraw sweeps an arc in proportion to
 * progress and rotates the canvas by rotation. startSpinning runs a background loop that posts a
 * 2-degree step and a redraw to the handler every 20 ms, until stopSpinning clears running.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class SaveProgressWidget extends View {
    private Paint paint;
    private int strokeWidth;
    private int progress;
    /**
     * Bound to the constructing thread's looper, so the posted steps run on the thread that built
     * the view.
     */
    private Handler handler=new Handler();
    private float rotation;
    private boolean running;

    public SaveProgressWidget(Context context) {
        super(context);
        initPaint();
    }

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(rotation,getWidth()/2, getHeight()/2);
        // progress counts thousandths of a full circle: 250 sweeps 90 degrees and 1000 draws the
        // whole ring. The rect is inset by the stroke width so the stroke stays inside the view.
        int sweepAngle = Math.round(progress /1000f *360);
        canvas.drawArc(new RectF(strokeWidth, strokeWidth, getWidth()-strokeWidth,
                getHeight()-strokeWidth),0,sweepAngle,false,paint);
    }

    /**
     * Does not redraw; the new value shows at the next invalidate, such as a spin step.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    private void initPaint(){
        paint=new Paint();
        strokeWidth = DisplayUtil.dip2px(getContext(),3);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#ffcd00"));
        paint.setStyle(Paint.Style.STROKE);
    }

    public void stopSpinning(){
        running=false;
    }
    public void startSpinning(){
        running=true;
        new Thread(){
            @Override
            public void run() {
                // running is checked once per pass, so after stopSpinning one more step may still
                // be posted.
                while(running){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rotation+=2;
                            // From 360 the next step gives 362, which is reset to 0.
                            if(rotation>360){
                                rotation=0;
                            }
                            invalidate();
                        }
                    });
                }
            }
        }.start();
    }
}
