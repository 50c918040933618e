/*
 * Picker thumbnail that, when selected, fills itself with a translucent blue tint and draws its
 * selection number centered in white, and that also holds a number and a Uri for callers to set
 * and read.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

public class MyPickerImageView extends PickerImageView {
    private Paint paint = new Paint();
    private Rect textBounds;
    private int number;
    private Uri uri;
    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        textBounds = new Rect();
    }

    /**
     * Draws nothing unless the view is selected; the text size is half the view width, and the
     * digits' bounds are measured so they can be centered.
     */
    @Override
    protected void a(Canvas canvas) {
        if(isSelected()){
            canvas.drawColor(Color.parseColor("#994285F4"));

            paint.setTextSize(getWidth()/2);
            paint.getTextBounds(""+number,0,(""+number).length(),textBounds);

            int x = (int) ((getWidth() - textBounds.width())/2) ;
            int y = (int) ((getHeight() - textBounds.height())/2) ;
            // getTextBounds measures from the baseline, so top is negative; subtracting left and
            // top turns the centered box corner into the baseline origin drawText expects.
            canvas.drawText(""+number,x- textBounds.left,y- textBounds.top,paint);
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
