/*
 * Base view that refreshes its size fields and bounds rect on every draw, then hands the canvas to
 * the subclass's onDrawContent. Subclasses share a paint set up for dithering, anti-aliasing and
 * bitmap filtering.
 */
package mobi.alriro.lib.view.redraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class ReDrawView extends View{

    protected int width=0,height=0;

    private PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private PorterDuffXfermode xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    private PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    public ReDrawView(Context context) {
        super(context);
        initPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Field initializers run before the constructor bodies, so paint already exists when initPaint
     * is called.
     */
    protected Paint paint=new Paint();

    private void initPaint(){
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Ensures onDraw is called, which is the only path to onDrawContent.
        setWillNotDraw(false);
    }

    protected Rect bounds=new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        // Read on every draw, so width, height and bounds stay right after a resize without
        // overriding onSizeChanged.
        width=getWidth();
        height=getHeight();
        bounds.set(0,0,width,height);
        onDrawContent(canvas);
    }

    /**
     * Called from onDraw after bounds has been set to 0,0,width,height for this frame.
     */
    public abstract void onDrawContent(Canvas c);
}
