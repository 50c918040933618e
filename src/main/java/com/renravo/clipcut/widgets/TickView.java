/*
 * Draws a time ruler: a short tick every tickWidth pixels, with a longer tick and an "mm:ss" label
 * on every fourth. Label values scale so that the last tick that fits in viewWidth stands for
 * totalTime. Callers set the width and the total time, and onDraw reads both on each draw.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class TickView extends View {
    private int tickWidth = 30;
    private int shortTickHeight = 3;
    private int longTickHeight = 10;
    private int strokeWidth = 1;
    private int textSize = 9;
    private int textBaseline = 8;
    private Paint linePaint;
    private Paint textPaint;
    private SimpleDateFormat timeFormat;
    private int textOutWidth = 36;
    public int getTextOutWidth() {
        return textOutWidth;
    }

    private int textOffsetX = 3;
    private long totalTime;
    private int viewWidth;
    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The fields start as dp values and are turned into pixels once here. setTickWidth later
        // stores its value as given, with no conversion.
        tickWidth = DisplayUtil.dip2px(getContext(), tickWidth);
        shortTickHeight = DisplayUtil.dip2px(getContext(), shortTickHeight);
        longTickHeight = DisplayUtil.dip2px(getContext(), longTickHeight);
        strokeWidth = DisplayUtil.dip2px(getContext(), strokeWidth);
        textSize = DisplayUtil.dip2px(getContext(), textSize);
        textBaseline = DisplayUtil.dip2px(getContext(), textBaseline);
        textOutWidth = DisplayUtil.dip2px(getContext(), textOutWidth);
        textOffsetX = DisplayUtil.dip2px(getContext(), textOffsetX);

        linePaint = new Paint();
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.parseColor("#979797"));
        // UTC makes the formatted epoch millis read as an elapsed time, so 8000 ms prints as
        // 00:08.
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Count of whole tick intervals that fit. With viewWidth 300 and tickWidth 30 it is 10,
        // which gives ticks 0 to 10.
        int endTickId = viewWidth / tickWidth;

        // Every fourth tick is drawn long
        for (int i = 0; i <= endTickId; i++) {
            int startX = tickWidth * i;

            if(i % 4 == 0){
                canvas.drawLine(startX, 0, startX, longTickHeight, linePaint);
            }else{
                canvas.drawLine(startX, 0, startX, shortTickHeight, linePaint);
            }
        }

        for (int i = 0; i <= endTickId; i +=4) {
            int startX = tickWidth * i ;
            startX += textOffsetX;
            // Tick i maps linearly, so tick endTickId gets totalTime. For example, 20000 ms over
            // 10 intervals labels ticks 0, 4 and 8 as 0, 8000 and 16000 ms. When the view is
            // narrower than one tick, endTickId is 0 and 0/0 in float is NaN, which casts to 0.
            long time = (long)((float)totalTime * i / endTickId);
            canvas.drawText(timeFormat.format(time) + "s", startX, textBaseline, textPaint);
        }

    }

    public void setTickWidth(int tickWidth) {
        this.tickWidth = tickWidth;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }
}
