/*
 * Draws a hat overlay that alternates between the first two pictures listed under the frame/hat
 * assets, cropping the centre of the bitmap to the frame's shape and stretching it over the
 * canvas. The bitmap list and createSum are static. The first constructor fills the list, and each
 * constructor call, copies included, adds one. Each release subtracts one, and the release that
 * brings the count to zero recycles and clears the shared bitmaps. So every instance needs exactly
 * one release.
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

/**
 * 帽子的效果
 */
public class HatFramePart extends FramePart {

	private static List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private static int createSum;

	public HatFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
		super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
		if(createSum == 0) {
			loadBitmapList();
		}
		createSum++;
	}

	private void loadBitmapList(){
		bitmapList = new ArrayList<Bitmap>();
		try {
			// Files are loaded in the order list returns them; on IOException the list keeps
			// whatever was loaded before the failure.
			String[] script = AppContextHolder.appContext.getAssets().list("frame/hat");
			for (int i =0;i<script.length ;i++ ){	//加载帽子图片
				bitmapList.add(getImageFromAssets("frame/hat/"+script[i]));
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int hashCode() {
		return -573332795;
	}

	/**
	 * This no-argument constructor counts as an instance like any other, so release stays paired.
	 */
	public HatFramePart() {
		this(0, 0, 0, 0, 0);
	}

	@Override
	public void draw(Canvas canvas, long curPos) {
		if (bitmapList == null) {
			return;
		}
		if (startTime > curPos || curPos > endTime) {
			return;
		}
		// The picture switches every 400 time units, e.g. an offset of 900 gives 900/400 = 2 and 2
		// % 2 = 0. If the list is shorter than the index, the previous frameBmp is kept.
		int curPlay = (int) ((curPos-startTime)/400)%2;

		if (curPlay<bitmapList.size()){
			frameBmp = bitmapList.get(curPlay);
		}


		if (frameBmp == null || frameBmp.isRecycled()) {
			return;
		}

		// zoom converts the frame size into bitmap pixels. A 1080x1920 bitmap with phoneWidth 1080
		// and a 1080x1080 frame crops rows 420 to 1500. With phoneWidth 0, sfw and sfh become
		// infinite or NaN, neither crop applies and the whole bitmap is drawn.
		float zoom = frameBmp.getWidth() / ((float) phoneWidth);
		float sfw = frameWidth* zoom;
		float sfh = frameHeight * zoom;
		int left = 0;
		int right = frameBmp.getWidth();
		int top = 0;
		int bottom = frameBmp.getHeight();

		if (frameBmp.getWidth() > sfw) {
			left = (frameBmp.getWidth() - (int)sfw)/2;
			right = left + (int) (sfw);
		}

		if (frameBmp.getHeight() > sfh) {
			top = (frameBmp.getHeight() - (int)sfh) / 2;
			bottom = top + (int) (sfh);

		}

		Rect src = new Rect(left, top, right, bottom);
		RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(frameBmp, src, dst, mPaint);
	}

	@Override
	public void release() {
		super.release();
		if (--createSum == 0) {
			if (bitmapList != null) {
				for (Bitmap bm : bitmapList) {
					if (bm != null&&!bm.isRecycled())
						bm.recycle();
				}
				bitmapList.clear();
			}
		}
	}

	@Override
	public FramePart copy() {
		return new HatFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
	}

	@Override
	public FramePart copy(long startTime,long endTime) {
		return new HatFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
	}

}
