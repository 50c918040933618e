/*
 * Clips the layout's whole drawing, background and children included, to a circle when clipping is
 * turned on. setCenter and setClipRadius set the circle, and setClipRadius also triggers a redraw.
 */
package mobi.alriro.lib.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ZoomCircleLayout extends RelativeLayout {

    private Path clipPath;
    private boolean clipOutLines;
    private float clipRadius;

    private float centerX,centerY;

    public ZoomCircleLayout(Context context) {
        this(context, null);
    }

    public ZoomCircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClip();
    }

    public void setCenter(int x,int y){
        centerX=x;
        centerY=y;
    }

    private void initClip(){
        clipPath = new Path();
        clipOutLines = false;
        // Keeps the ViewGroup from skipping draw(), so the clipping override below runs.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clipOutLines) {
            super.draw(canvas);
            return;
        }
        // The saved count lets restoreToCount undo the clip after drawing.
        int state = canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);
        try {
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.draw(canvas);
        canvas.restoreToCount(state);
    }


    /**
     * Neither this nor setCenter redraws, so the change shows on the next redraw, such as the one
     * from setClipRadius.
     */
    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
    }

    public void setClipRadius(float clipRadius) {
        this.clipRadius = clipRadius;
        if(Looper.myLooper() == Looper.getMainLooper())
            invalidate();
        else
            postInvalidate();
    }

}
