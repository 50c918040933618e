/*
 * Renders a small gradient swatch on demand. The setters store the color stops, and each call to
 * getLocalImageBitmap draws a horizontal LinearGradient into a new 10x10 bitmap. colorNum chooses
 * between two and three stops.
 */
package com.renravo.clipcut.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class BgShaderColorImageRes extends BgImageRes{
    private int startColor;
    private int endColor;
    private int centerColor;
    protected int colorNum;

    private Paint paint = new Paint();
    private Shader mShader;
    public int getColor() {
        return colorNum;
    }
    public void setColor(int colorNum) {
        this.colorNum = colorNum;
    }
    public void setStartColor(int i) {
        startColor = i;
    }
    public void setEndColor(int i) {
        endColor = i;
    }
    public void setCenterColor(int i) {
        centerColor = i;
    }
    @Override
    public Bitmap getLocalImageBitmap() {
        // A colorNum of exactly 3 uses start, center and end. Any other value, including the
        // default 0, drops the center color.
        if(colorNum==3){
            // The gradient spans x 0 to 20 but the bitmap is 10 wide, so only the first half is
            // drawn. With two stops, the swatch runs from the start color to the midpoint blend.
            mShader=new LinearGradient(0, 15, 20, 15, new int[]{startColor, centerColor, endColor}, null, Shader.TileMode.REPEAT);
        }else{
            mShader=new LinearGradient(0, 15, 20, 15, new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
        }
        paint.setShader(mShader);
        Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawPaint(paint);
        return bm;
    }
}
