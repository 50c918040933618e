/*
 * Paints a horizontal linear gradient of two or three colors as a background, either across a
 * whole canvas or into small fixed-size preview bitmaps. The three setters fill nullable colors.
 * drawInCanvas, getIconBitmap and getLocalImageBitmap each rebuild the shared mShader from those
 * colors and draw it with the shared paint. createMemento and restoreFromMemento copy the three
 * colors out and back in.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import mobi.alriro.ffplayerlib.mementos.BgShaderColorBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgShaderColorImageRes extends BackgroundRes {
    /**
     * Null means the color is unset. A gradient is built only when startColor and endColor are
     * both set; centerColor is optional and adds a middle stop.
     */
    private Integer startColor = null;
    private Integer centerColor = null;
    private Integer endColor = null;

    private Paint paint = new Paint();
    /**
     * Shared by all three draw methods. Each call replaces it when the colors allow; otherwise the
     * shader from an earlier call, or null, stays on the paint.
     */
    private Shader mShader;

    public void setCenterColor(Integer centerColor) {
        this.centerColor = centerColor;
    }

    public void setEndColor(Integer endColor) {
        this.endColor = endColor;
    }

    public void setStartColor(Integer startColor) {
        this.startColor = startColor;
    }

    public void drawInCanvas(Canvas canvas) {
        // The longer side sets the gradient length, so the first color sweep covers the whole
        // width. Example: a 1080x1920 canvas gives size 1920 and a gradient from x 0 to 1920 at y
        // 1440; the equal y values make it purely horizontal.
        int size = Math.max(canvas.getWidth(), canvas.getHeight());
        if (startColor != null && centerColor != null && endColor != null) {
            // Null positions spread the colors evenly: start at the left, center halfway, end at x
            // = size, with REPEAT tiling beyond that.
            mShader = new LinearGradient(0, size * 0.75f, size, size * 0.75f, new int[]{startColor, centerColor, endColor}, null, Shader.TileMode.REPEAT);
        } else if (startColor != null && endColor != null) {
            mShader = new LinearGradient(0, size * 0.75f, size, size * 0.75f, new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
        }

        paint.setShader(mShader);
        canvas.drawPaint(paint);
    }

    @Override
    public Bitmap getIconBitmap() {
        if (startColor != null && centerColor != null && endColor != null) {
            // The same gradient fitted to a 150 px square icon, running from x 0 to 150, so each
            // icon shows one full sweep.
            mShader = new LinearGradient(0, 100, 150, 100, new int[]{startColor, centerColor, endColor}, null, Shader.TileMode.REPEAT);
        } else if (startColor != null && endColor != null) {
            mShader = new LinearGradient(0, 100, 150, 100, new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
        }
        paint.setShader(mShader);
        Bitmap b = Bitmap.createBitmap(150,150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawPaint(paint);
        return b;
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        if (startColor != null && centerColor != null && endColor != null) {
            // A 20x20 thumbnail with the gradient running from x 0 to 20.
            mShader = new LinearGradient(0, 15, 20, 15, new int[]{startColor, centerColor, endColor}, null, Shader.TileMode.REPEAT);
        } else if (startColor != null && endColor != null) {
            mShader = new LinearGradient(0, 15, 20, 15, new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
        }
        paint.setShader(mShader);
        Bitmap b = Bitmap.createBitmap(20,20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawPaint(paint);
        return b;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public ObjectMemento createMemento() {
        // Only the three colors are saved; the name is not part of this memento.
        BgShaderColorBackgroundMemento memento = new BgShaderColorBackgroundMemento();
        memento.setStartColor(startColor);
        memento.setCenterColor(centerColor);
        memento.setEndColor(endColor);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // A memento of any other type is ignored and leaves the colors unchanged.
        if (objectMemento instanceof BgShaderColorBackgroundMemento){
            BgShaderColorBackgroundMemento memento = (BgShaderColorBackgroundMemento) objectMemento;
            setStartColor(memento.getStartColor());
            setCenterColor(memento.getCenterColor());
            setEndColor(memento.getEndColor());
        }
    }
}
