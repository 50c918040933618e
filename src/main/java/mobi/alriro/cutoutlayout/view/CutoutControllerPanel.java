/*
 * Draws a four-sided frame over the image from eight corner coordinates and reports whether a
 * press lands on the zoom handle drawn at one corner. setPts supplies the corners and setIshape
 * turns the frame on, and onDraw adds nothing until both are set. drawFrame places the zoom
 * drawable, so its bounds, which hitZoom later tests, are wherever the handle was last drawn.
 */
package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class CutoutControllerPanel extends ImageView {

	/**
	 * Half the side of the zoom handle square, from DisplayUtil.dip2px(15).
	 */
	private float zoomRadius = DisplayUtil.dip2px(getContext(), 15);
	private Drawable zoomDrawable;
	/**
	 * Four corners as x,y pairs, joined as the cycle 0-1, 6-7, 2-3, 4-5, so pts[2],pts[3] is the
	 * corner opposite pts[0],pts[1] and carries the zoom handle.
	 */
	private float[] pts;
	private float offset;
	/**
	 * Added to every y coordinate in drawFrame, in both accordant states.
	 */
	private float margin;
	/**
	 * When false, every x coordinate in drawFrame is shifted by offset.
	 */
	private boolean accordant;
	private boolean touched;

	private OnHitListener hitListener;
	private boolean ishape;

	public interface OnHitListener{
		void onHitChanged(boolean hit);
	}

	public CutoutControllerPanel(Context context) {
		this(context,null);
	}

	public CutoutControllerPanel(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public CutoutControllerPanel(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);
		zoomDrawable = getResources().getDrawable(R.drawable.sticker_zoom);
	}

	public void drawFrame(Canvas canvas){
		Paint mPaint =new Paint();
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#4285f4"));
		mPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(),2));

		// when not accordant, x coordinates are shifted by the offset
		canvas.drawLine(accordant?pts[0] : pts[0] + offset, pts[1] + margin,
				accordant?pts[6] : pts[6] + offset, pts[7] + margin, mPaint);
        canvas.drawLine(accordant?pts[0] : pts[0] + offset, pts[1] + margin,
                accordant?pts[4]: pts[4] + offset, pts[5] + margin, mPaint);
        canvas.drawLine(accordant?pts[4] : pts[4] + offset, pts[5] + margin,
                accordant?pts[2] : pts[2] + offset, pts[3] + margin, mPaint);
        canvas.drawLine(accordant?pts[6] : pts[6] + offset, pts[7] + margin,
                accordant?pts[2] : pts[2] + offset, pts[3] + margin, mPaint);

        // The handle is a 2·zoomRadius square centred on the same shifted corner as the lines,
        // e.g. corner (300,500), margin 0, zoomRadius 45 gives bounds 255,455 to 345,545.
        zoomDrawable.setBounds((int)((accordant?pts[2] : pts[2] + offset) - zoomRadius), (int)((pts[3] + margin) - zoomRadius),
                (int)((accordant?pts[2] : pts[2] + offset) + zoomRadius), (int)((pts[3] + margin) + zoomRadius));
        zoomDrawable.draw(canvas);
	}

	public float getMargin() {
		return margin;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(ishape && pts!=null){
			drawFrame(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// The hit state is recomputed on every ACTION_DOWN, so a press away from the
				// handle reports false to the listener.
				if(hitZoom(event)){
					touched = true;
				}else{
					touched = false;
				}
				if(hitListener !=null) {
					hitListener.onHitChanged(touched);
					return super.onTouchEvent(event);
                }
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	public void setAccordant(boolean b) {
		this.accordant = b;
		invalidate();
	}

	public void setIshape(boolean c) {
		this.ishape = c;
		invalidate();
	}

	/**
	 * Tests the handle's last drawn bounds widened by 4 px per side, so a handle at 100..190
	 * accepts presses at 96..194.
	 */
	public boolean hitZoom(MotionEvent event) {
		Rect rect = zoomDrawable.getBounds();
		rect.inset(-(int)4, -(int)4);
		return rect.contains((int)event.getX(), (int)event.getY());
	}


	/**
	 * Takes an OnHitListener, a separate overload from View's setOnClickListener; only ACTION_DOWN
	 * results reach it.
	 */
	public void setOnClickListener(OnHitListener j) {
		this.hitListener = j;
	}


	/**
	 * The array is stored and drawFrame reads indices 0 to 7, so it needs at least eight values.
	 */
	public void setPts(float[]d) {
		this.pts = d;
		invalidate();
	}
}
