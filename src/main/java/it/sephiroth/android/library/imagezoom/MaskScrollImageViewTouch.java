/*
 * An ImageViewTouch subclass that takes the bitmap from each new drawable and wraps it in a
 * repeating BitmapShader on a filtering paint. It records its own local bounds in viewRect after
 * every layout. It holds a mask bitmap that it owns and recycles. Panning is turned into a plain
 * scrollBy of the view. The order in onDrawableChanged matters: the bitmap is read, then the
 * shader is built and set on the paint, and only then does the parent class react.
 */
package it.sephiroth.android.library.imagezoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

public class MaskScrollImageViewTouch extends ImageViewTouch {
	private Paint paint;

	private Shader shader;

	private Bitmap sourceBitmap;
	private Bitmap mask;

	private RectF viewRect = new RectF();

	public MaskScrollImageViewTouch(Context context) {
		super(context);
		initView();
	}

	public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Returns null for a null bitmap. REPEAT on both axes tiles the bitmap past its edges instead
	 * of stretching the edge pixels.
	 */
	private Shader createShader(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		return shader;
	}

	@Override
	protected void onDrawableChanged(Drawable drawable) {
		// A null drawable clears only the shader field and returns before super.onDrawableChanged
		// runs. The paint's shader and sourceBitmap keep their earlier values.
		if (drawable == null) {
			shader = null;
			return;
		}
		// The drawable must be an IBitmapDrawable that supplies the source bitmap; any other drawable type
		// throws ClassCastException here.
		sourceBitmap = ((IBitmapDrawable) drawable).getBitmap();
		shader = createShader(sourceBitmap);
		paint.setShader(shader);
		super.onDrawableChanged(drawable);
	}

	protected void initView() {
		// MATRIX makes ImageView draw through its image matrix instead of a fitted scale. Bitmap
		// filtering smooths scaled shader sampling.
		setScaleType(ScaleType.MATRIX);
		paint = new Paint();
		paint.setFilterBitmap(true);
	}

	public Bitmap getMask() {
		return mask;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Keeps the local size, not the position in the parent: left 10 and right 310 give a width
		// of 300 starting at 0.
		viewRect.set(0, 0, right - left, bottom - top);
	}

	public void setMask(Bitmap mask) {
		// The earlier mask is recycled unless it was already recycled. Passing the same bitmap
		// again would recycle it and then store the recycled bitmap.
		if (this.mask != null && this.mask.isRecycled() == false) {
			this.mask.recycle();
			this.mask = null;
		}
		this.mask = mask;

	}

	/**
	 * Exposes the parent's setMinScale under a public name.
	 */
	public void setMyMinScale(float minScale) {
		super.setMinScale(minScale);
	}
	
	@Override
	protected void panBy(double centerX, double centerY) {
		getBitmapRect() ;
		// The centre point is stored as a zero-size rect in mScrollRect, and its left and top are then
		// passed on as the two coordinates.
		mScrollRect.set((float) centerX, (float) centerY, 0, 0) ;	
		scrollBy(mScrollRect.left, mScrollRect.top) ;
	}

}
