package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ShapeViewTouch extends ImageViewTouch {
	public ShapeViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected boolean lockTouch = false;
	
	@Override
	protected void panBy(double centerX, double centerY) {
		// Unlike the masked variant, this first passes the bitmap rect and the point to
		// updateRect(RectF, RectF), then calls center(true, true).
		RectF bitmapRect = getBitmapRect() ;
		mScrollRect.set((float) centerX, (float) centerY, 0, 0) ;	
		updateRect(bitmapRect, mScrollRect) ;			
		scrollBy(mScrollRect.left, mScrollRect.top) ;
		center(true, true);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// While locked, touch events are refused (false), so no zoom or pan gestures start.
    	if(lockTouch){
    		return false;
    	}else{
    		return super.onTouchEvent(event);
    	}
    }

    public void setLockTouch(boolean lockTouch) {
		this.lockTouch = lockTouch;
	}
}
