/*
 * Shows a fixed "abcde" text image knocked out of a caller-supplied bitmap. The constructor paints
 * the text once into an off-screen 500×500 bitmap. Each draw fills the view white and, once a
 * source bitmap is set, composites the text over it with XOR inside a layer. Setting the source
 * triggers a redraw.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;


public class NotTextView extends View {

    private Bitmap srcBitmap;
    /**
     * Fixed 500×500 size, so text and source pixels beyond that area are never XORed.
     */
    private Bitmap textBitmap = Bitmap.createBitmap(500,500, Bitmap.Config.ARGB_8888);
    private Paint paint;

    public NotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Canvas canvas = new Canvas(textBitmap);
        paint = new Paint();
        paint.setTextSize(100);
        // Baseline at (100, 100) in 100-pixel text, so the glyphs sit near the bitmap's
        // upper-left.
        canvas.drawText("abcde",100,100,paint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(Color.WHITE);
        if(srcBitmap!=null){
            // The separate layer starts transparent, so XOR combines the text only with the source
            // pixels and not with the white fill below.
            canvas.saveLayer(0,0,0+srcBitmap.getWidth(),0+srcBitmap.getHeight(),null, Canvas.ALL_SAVE_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            canvas.drawBitmap(srcBitmap,0,0,null);
            canvas.drawBitmap(textBitmap,0,0,paint);
            // Clearing the shared paint's mode stops XOR from leaking into any later use of the
            // paint.
            paint.setXfermode(null);

        }
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
        invalidate();
    }
}
