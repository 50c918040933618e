/*
 * Draws a caller-supplied bitmap as a frame during its time window, cropping the bitmap's centre
 * to frameWidth by frameHeight pixels and stretching that region over the whole canvas.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图像类相框
 * Img style frame
 */
public class ImgFramePart extends FramePart {

	public ImgFramePart(int phoneWidth, Bitmap frameBmp, long startTime, long endTime, float frameWidth, float frameHeight) {
		super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
		this.frameBmp = frameBmp;
	}

	@Override
	public void draw(Canvas canvas, long curPos) {
		if (startTime > curPos || curPos > endTime) {
			return;
		}
		if (frameBmp == null || frameBmp.isRecycled()){
			return;
		}
		int left = 0;
		int right = frameBmp.getWidth();
		int top = 0;
		int bottom = frameBmp.getHeight();
		// There is no zoom here, so frame sizes are in bitmap pixels. A 1200x1200 bitmap with a
		// 1080x1920 frame crops columns 60 to 1140 and keeps the full height.
		if (frameBmp.getWidth() > frameWidth) {
			left = (int) (frameBmp.getWidth() - frameWidth) / 2;
			right = left + (int) frameWidth;
		}
		if (frameBmp.getHeight() > frameHeight) {
			top = (int) (frameBmp.getHeight() - frameHeight) / 2;
			bottom = top + (int) frameHeight;
		}
		Rect src = new Rect(left, top, right, bottom);
		RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(frameBmp, src, dst, mPaint);

	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public FramePart copy() {
		// Copies hold the same Bitmap object, not a duplicate of it.
		return new ImgFramePart(phoneWidth, frameBmp, startTime, endTime, frameWidth, frameHeight);
	}

	@Override
	public FramePart copy(long startTime,long endTime) {
		return new ImgFramePart(phoneWidth, frameBmp, startTime, endTime, frameWidth, frameHeight);
	}

}
