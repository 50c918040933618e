/*
 * Draws an animated rain overlay across the whole canvas by cycling through the images in the
 * frame/rain asset folder. The bitmap list and createSum are static and shared: the first instance
 * built while createSum is 0 loads the images, every constructor call (the no-arg one and both
 * copy methods included) counts one, and release recycles the images once the count returns to 0.
 * draw crops each image to the frame's aspect ratio before stretching it over the canvas.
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

public class RainFramePart extends FramePart {

	// bitmaps are shared: loaded by the first instance, recycled by the last one released
	private static List<Bitmap> rainBitmapList = new ArrayList<Bitmap>();
	private static int createSum = 0;

	public RainFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
		super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
		
		if(createSum == 0){
			loadRainBitmapList();
		}
		createSum++;
	}

	public RainFramePart() {
		this(0, 0, 0, 0, 0);
	}

	private void loadRainBitmapList() {
		rainBitmapList = new ArrayList<Bitmap>();
		try {
			String[] names = AppContextHolder.appContext.getAssets().list("frame/rain");
			for (String name : names) {
				rainBitmapList.add(getImageFromAssets("frame/rain/" + name));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public FramePart copy(long startTime, long endTime) {
		return new RainFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
	}

	@Override
	public void draw(Canvas canvas, long currentTime) {
		if (rainBitmapList == null) return;
		if (startTime > currentTime || currentTime > endTime) {
			return;
		} else {
			// cycle through 4 frames, 80 ms each
			int cu = (int)((currentTime - startTime)/80) % 4;
			
			// Example: 250 ms after startTime gives 250/80 = 3, so frame 3; at 330 ms the index
			// wraps to 0. If the list holds fewer than 4 images, that index is skipped and
			// frameBmp keeps the image it last held.
			if(cu < rainBitmapList.size()){
				frameBmp = rainBitmapList.get(cu);
			}
		}
		if (frameBmp != null && !frameBmp.isRecycled()) {
			Rect src = null;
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
		// Every release counts down once, so the images are recycled only after each constructed
		// instance has been released.
		createSum--;
		if(createSum == 0){
			if (rainBitmapList != null) {
				for (Bitmap bmp : rainBitmapList) {
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				rainBitmapList.clear();
			}
		}
	}

	@Override
	public FramePart copy() {
		return new RainFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
	}

	@Override
	public int hashCode() {
		return -242102868;
	}

}
