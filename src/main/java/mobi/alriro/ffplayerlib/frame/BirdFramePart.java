/*
 * Draws a two-state bird decoration over the frame between startTime and endTime, switching
 * between two bitmap sets every 400 time units. Both sets sit in static lists that every instance
 * shares. The first instance built loads them from the frame/bird and frame/birdsecond asset
 * folders, and createSum counts the live instances. release recycles and clears the lists once
 * that count drops back to zero. draw picks the set, and drawInBitmap places up to five bitmaps
 * near the canvas edges.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BirdFramePart extends FramePart {

	/**
	 * Counts instances built and not yet released; the lists load on the step from 0 to 1 and are
	 * recycled on the step from 1 to 0.
	 */
	private static int createSum = 0;

	public BirdFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
		super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
		if (createSum == 0) {
			loadBirdBitmapList();
			loadBirdSecoedBitmapList();
		}
		
		createSum += 1;
	}
	
	private static List<Bitmap> birdBitmapList = new ArrayList<Bitmap>();
	private static List<Bitmap> birdSecondBitmapList = new ArrayList<Bitmap>();

	private void loadBirdBitmapList() {
		birdBitmapList = new ArrayList<Bitmap>();
		try {
			String path = "frame/bird";
			// Bitmaps are added in the order the asset listing returns them, and that order
			// decides which placement slot in drawInBitmap each one takes.
			String[] list = AppContextHolder.appContext.getAssets().list(path);
			for (String string : list) {
				path = "frame/bird" + "/" + string;
				birdBitmapList.add(getImageFromAssets(path));
			}
		} catch (IOException e) {
			// On failure the list keeps only the bitmaps loaded before the exception.
			e.printStackTrace();
		}
	}

	private void loadBirdSecoedBitmapList() {
		birdSecondBitmapList = new ArrayList<Bitmap>();
		try {
			String path = "frame/birdsecond";
			String[] list = AppContextHolder.appContext.getAssets().list(path);
			for (String string : list) {
				path = "frame/birdsecond" + "/" + string;
				birdSecondBitmapList.add(getImageFromAssets(path));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 拷贝对象
	 * 
	 * @param begin
	 *            新的对象的开始时间
	 * @param end
	 *            新的对象的结束时间
	 */
	@Override
	public FramePart copy(long begin, long end) {
		// The new instance raises createSum, so every copy needs its own release before the shared
		// bitmaps are freed.
		FramePart frameClockPart = new BirdFramePart(phoneWidth, begin, end, frameWidth, frameHeight);
		return frameClockPart;
	}
	
	@Override
	public void draw(Canvas c, long currentTime) {
		if (birdBitmapList == null) {
			return;
		}
		
		// Both bounds are inclusive, so a frame exactly at startTime or endTime is drawn.
		if(startTime > currentTime || currentTime > endTime){
			return;
		}
		// Elapsed time in 400-unit steps, taken modulo 2; for example 900 gives 900/400 = 2, which
		// yields 0 (first set), and 500 gives 1 (second set).
		int index = ((int) ((currentTime - startTime) / 400)) % (2);
		// index is only 0 or 1. At index 1, a non-empty first list is enough to pass, and
		// drawInBitmap then just loops over an empty second list.
		if (index < birdBitmapList.size() || index < birdSecondBitmapList.size()) {

			if (index == 0) {
				drawInBitmap(c, birdBitmapList);
			} else {
				drawInBitmap(c, birdSecondBitmapList);
			}
		}
	}
	
	/**
	 * Places list entries 0 to 4 at fixed spots: top-left, top-right, bottom-right, just above
	 * bottom-right, and bottom-left. Entries past index 4 are not drawn.
	 */
	public void drawInBitmap(Canvas in_canvas, List<Bitmap> birdBitmapList1) {
		int bitmap1W = 0;
		int bitmap1H = 0;
		int bitmapW = 0;
		int bitmapH = 0;
		for (int i = 0; i < birdBitmapList1.size(); i++) {
			Bitmap bitmap = birdBitmapList1.get(i);
			if (i == 0) {
				in_canvas.drawBitmap(bitmap, DisplayUtil.dip2px(AppContextHolder.appContext, 10),
						DisplayUtil.dip2px(AppContextHolder.appContext, 20), null);
			} else if (i == 1) {
				bitmapW = bitmap.getWidth();
				in_canvas.drawBitmap(bitmap, in_canvas.getWidth() - bitmapW - DisplayUtil.dip2px(AppContextHolder.appContext, 5),
						DisplayUtil.dip2px(AppContextHolder.appContext, 25), null);
			} else if (i == 2) {
				// Reuses slot 1's width for x, so slots 1 and 2 share a right-hand offset. Without
				// slot 1, bitmapW stays 0.
				bitmapH = bitmap.getHeight();
				in_canvas.drawBitmap(bitmap, in_canvas.getWidth() - bitmapW - DisplayUtil.dip2px(AppContextHolder.appContext, 5),
						in_canvas.getHeight() - bitmapH - DisplayUtil.dip2px(AppContextHolder.appContext, 10), null);
			} else if (i == 3) {
				bitmap1W = bitmap.getWidth();
				bitmap1H = bitmap.getHeight();
				// Stacks above slot 2 by subtracting slot 2's height, then adds a further 15 dp
				// gap.
				in_canvas.drawBitmap(bitmap, in_canvas.getWidth() - bitmap1W - DisplayUtil.dip2px(AppContextHolder.appContext, 5),
						in_canvas.getHeight() - bitmapH - bitmap1H - DisplayUtil.dip2px(AppContextHolder.appContext, 15), null);
			} else if (i == 4) {
				int bitmap5H = bitmap.getHeight();
				in_canvas.drawBitmap(bitmap, DisplayUtil.dip2px(AppContextHolder.appContext, 10),
						in_canvas.getHeight() - bitmap5H - DisplayUtil.dip2px(AppContextHolder.appContext, 5), null);
			}

		}

	}
	
	@Override
	public void release() {
		super.release();
		createSum -= 1;
		// Only the last release recycles and clears both shared lists.
		if (createSum == 0) {
			if(birdBitmapList != null){
				for(Bitmap bitmap:birdBitmapList){
					if(bitmap != null && !bitmap.isRecycled())
						bitmap.recycle();
				}
				birdBitmapList.clear();
			}
			
			if (birdSecondBitmapList != null) {
				for (Bitmap bitmap : birdSecondBitmapList) {
					if (bitmap != null && !bitmap.isRecycled())
						bitmap.recycle();
				}
				birdSecondBitmapList.clear();
			}
		}
	}

	@Override
	public FramePart copy() {
		FramePart frameClockPart = new BirdFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
		return frameClockPart;
	}

	
	@Override
	public int hashCode() {
		// Every instance returns the same hash.
		return -132485593;
	}
}
