/*
 * Draws a full-canvas frame image loaded from the asset folder named by framePath, cropped to the
 * frame's aspect ratio. The bitmap list and createSum are static, so all instances share the
 * images: the constructor, used by both copy methods, adds an instance and release removes one.
 * draw shows only the first image in the list, and only while currentTime lies within [startTime,
 * endTime].
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class RabbitFramePart extends FramePart {

	// bitmaps are shared: loaded by the first instance, recycled by the last one released
	private static List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private static int createSum = 0;
	private String framePath;

	public RabbitFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight,
			String framePath) {
		super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
		this.framePath = framePath;
		if (framePath == null) return;
		// Only the first instance loads the bitmaps, and only the last release recycles them. A
		// null framePath skips the count, so that instance adds nothing here and release does
		// not decrement it.
		if (createSum == 0) {
			loadBitmapList();
		}
		createSum++;
	}

	private void loadBitmapList() {
		bitmapList = new ArrayList<Bitmap>();
		try {
			// Every file listed in the folder is decoded, in the order list returns them; on
			// IOException the list keeps whatever was added before the failure.
			String[] names = AppContextHolder.appContext.getAssets().list(framePath);
			for (String name : names) {
				bitmapList.add(getImageFromAssets(framePath + "/" + name));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public FramePart copy(long startTime, long endTime) {
		return new RabbitFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight, framePath);
	}

	@Override
	public void draw(Canvas canvas, long currentTime) {
		if (bitmapList == null)
			return;
		if (startTime > currentTime || currentTime > endTime) {
			return;
		} else {
			frameBmp = bitmapList.get(0);
		}
		if (frameBmp != null && !frameBmp.isRecycled()) {
			Rect src = null;
			// The crop keeps a frameWidth by frameHeight area, scaled into bitmap pixels and
			// centred. Example: phoneWidth 1080, bitmap 2160x2880, frame 1000x1500 give animRatio
			// 2 and awfp 2000, so left is 80 and right 2080; ahfp 3000 exceeds 2880, so the full
			// height 0 to 2880 is kept.
			float animRatio = frameBmp.getWidth() / (float) phoneWidth;
			float awfp = frameWidth * animRatio;
			float ahfp = frameHeight * animRatio;
			int left = 0, top = 0, right, bottom;
			if (frameBmp.getWidth() > awfp) {
				left = (frameBmp.getWidth() - (int) awfp) / 2;
				right = (int) awfp + left;
			} else {
				right = frameBmp.getWidth();
				left = 0;
			}

			if (frameBmp.getHeight() > ahfp) {
				top = (frameBmp.getHeight() - (int) ahfp) / 2;
				bottom = (int) ahfp + top;
			} else {
				bottom = frameBmp.getHeight();
				top = 0;
			}
			src = new Rect(left, top, right, bottom);
			RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
			canvas.drawBitmap(frameBmp, src, rectF, mPaint);
		}
	}

	@Override
	public void release() {
		super.release();
		if (framePath == null) return;
		createSum--;
		if (createSum == 0) {
			if (bitmapList != null) {
				for (Bitmap bmp : bitmapList) {
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				// The list is cleared, not set to null; the next instance created while createSum
				// is 0 builds a new list in loadBitmapList.
				bitmapList.clear();
			}
		}
	}

	@Override
	public FramePart copy() {
		return new RabbitFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight, framePath);
	}

	@Override
	public int hashCode() {
		return -125964314;
	}

}
