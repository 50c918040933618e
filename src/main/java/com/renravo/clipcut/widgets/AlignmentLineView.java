/*
 * Draws a thirds grid over the view: two horizontal and two vertical white lines, 1 dp wide, at
 * one and two thirds of the height and width.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class AlignmentLineView extends View {

    private Paint linePaint;

    public AlignmentLineView(Context context) {
        super(context);

        initPaint();
    }

    public AlignmentLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    private void initPaint(){
        linePaint=new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DisplayUtil.dip2px(getContext(),1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w=getWidth();
        int h=getHeight();

        // Integer division places the lines; for example, a height of 1000 gives y 333 and y 666.
        canvas.drawLine(0,h/3,w,h/3,linePaint);
        canvas.drawLine(0,h*2/3,w,h*2/3,linePaint);

        canvas.drawLine(w/3,0,w/3,h,linePaint);
        canvas.drawLine(w*2/3,0,w*2/3,h,linePaint);
    }
}
