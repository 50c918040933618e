/*
 * Builds an animated overlay frame as a list of FrameSticker objects, each placed by a gravity
 * plus offsets converted through getScreenValue against frameWidth and frameHeight. loadImages
 * decodes fourteen bitmaps from assets into static fields only when createSum is zero and counts
 * every call. onRelease counts down and frees the bitmaps once the count returns to zero.
 * createFrameSticker needs loadImages and iniData to have run first, because it reads those static
 * bitmaps and the Random that iniData creates. Stickers come in three kinds: a still single image,
 * a single image driven by ObjectAnimators on properties such as xAdj, yAdj, scale and rotate, and
 * a multi-bitmap sticker that cycles frames after a wait time at a fixed rotation.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WitchHWMaskFramePart extends HWMaskFramePart {

    /**
     * Bitmaps shared by every instance; loadImages fills them for the first instance and onRelease
     * recycles and nulls them after the last one.
     */
    private static Bitmap bubbleBmp1;
    private static Bitmap bubbleBmp2;
    private static Bitmap bubbleBmp3;
    private static Bitmap tileBmp;
    private static Bitmap flowerBmp1;
    private static Bitmap flowerBmp2;
    private static Bitmap mothBmp1;
    private static Bitmap mothBmp2;
    private static Bitmap ghostBmp1;
    private static Bitmap ghostBmp2;
    private static Bitmap skullBmp;
    private static Bitmap umbrellaBmp;
    private static Bitmap webBmp;
    private static Bitmap spiderBmp;

    /**
     * Shared across instances and replaced each time iniData runs; it supplies the ghost and
     * bubble frame wait times and the spider swing settings.
     */
    private static Random random;

    /**
     * Number of loadImages calls not yet matched by onRelease; the shared bitmaps are loaded only
     * at 0 and released only on returning to 0.
     */
    protected static int createSum = 0;

    public WitchHWMaskFramePart() {
	super();
    }

    public WitchHWMaskFramePart(int type, long startTime, long endTime, float x, float y) {
	super(type, startTime, endTime, x, y);
    }

    @Override
    public void iniData() {
	// Every base-class border option is switched off and createBorderPrimitives is empty, so the
	// stickers make up the whole frame.
	isLoopBorder = false;
	isClipBorder = false;
	isScalePadding = false;
	isShadowBorder = false;
	// random starts out null, so on the first instance createFrameSticker would throw a
	// NullPointerException if iniData had not run before it.
	random = new Random();
    }

    @Override
    public void loadImages() {
	// Later instances reuse the bitmaps already loaded; each call still increments createSum, so
	// every loadImages call needs one matching onRelease.
	if (createSum == 0) {
	    bubbleBmp1 = getImageFromAssets("frame/hw_09/b1.webp");
	    bubbleBmp2 = getImageFromAssets("frame/hw_09/b2.webp");
	    bubbleBmp3 = getImageFromAssets("frame/hw_09/b3.webp");
	    tileBmp = getImageFromAssets("frame/hw_09/c1.webp");
	    flowerBmp1 = getImageFromAssets("frame/hw_09/f1.webp");
	    flowerBmp2 = getImageFromAssets("frame/hw_09/f2.webp");
	    mothBmp1 = getImageFromAssets("frame/hw_09/m1.webp");
	    mothBmp2 = getImageFromAssets("frame/hw_09/m2.webp");
	    ghostBmp1 = getImageFromAssets("frame/hw_09/n1.webp");
	    ghostBmp2 = getImageFromAssets("frame/hw_09/n2.webp");
	    skullBmp = getImageFromAssets("frame/hw_09/s1.webp");
	    umbrellaBmp = getImageFromAssets("frame/hw_09/u1.webp");
	    webBmp = getImageFromAssets("frame/hw_09/w1.webp");
	    spiderBmp = getImageFromAssets("frame/hw_09/z1.webp");

	}
	createSum++;
    }

    @Override
    public void createFrameSticker() {
	// Clearing first lets a repeated call rebuild the list rather than add duplicate stickers.
	frameStickers.clear();
	int winds;
	// A frame at least 1.7222222 times as wide as it is tall (1920 × 1080 gives about 1.78) sets
	// winds to 10, and a square 1080 × 1080 frame gives 1.0, so winds is 37; winds is the
	// umbrella's y offset and the low end of its bob.
	if ((frameWidth / frameHeight) >= 1.7222222f) {
	    winds = 10;
	} else {
	    winds = 37;
	}
	FrameSticker sticker = getSticker(Gravity.LEFT | Gravity.TOP, 70, 58,
		13, winds, umbrellaBmp);
	List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
	// The umbrella slides in once, from x offset -50 to 13, over 800 ms.
	ObjectAnimator xAdjAnimator = ObjectAnimator.ofInt(sticker, "xAdj",
		getScreenValue(-50), getScreenValue(13));
	xAdjAnimator.setDuration(800);
	xAdjAnimator.setInterpolator(new LinearInterpolator());
	xAdjAnimator.setRepeatCount(0);
	animators.add(xAdjAnimator);

	// The scale pivot is the bitmap centre, so the umbrella grows from 0.8 to 1 in place during
	// the same 800 ms slide.
	sticker.setScaleCent(umbrellaBmp.getWidth() / 2, umbrellaBmp.getHeight() / 2);
	ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(sticker, "scale", 0.8f, 1f);
	scaleAnimator.setDuration(800);
	scaleAnimator.setInterpolator(new LinearInterpolator());
	scaleAnimator.setRepeatCount(0);
	animators.add(scaleAnimator);

	// Starts after the 800 ms slide ends, then moves yAdj between winds and winds + 10 every 500
	// ms and back without end; with winds = 10 that is 10 → 20 → 10.
	ObjectAnimator yAdjAnimator = ObjectAnimator.ofInt(sticker, "yAdj",
		getScreenValue(winds), getScreenValue(winds + 10));
	yAdjAnimator.setDuration(500);
	yAdjAnimator.setStartDelay(800);
	yAdjAnimator.setInterpolator(new LinearInterpolator());
	yAdjAnimator.setRepeatCount(ObjectAnimator.INFINITE);
	yAdjAnimator.setRepeatMode(ObjectAnimator.REVERSE);
	animators.add(yAdjAnimator);
	sticker.setAnimators(animators);
	frameStickers.add(sticker);

	// Three spiders hang from the top-right corner, and each gets its own random swing from
	// getSpiderSticker.
	sticker = getSpiderSticker(Gravity.TOP | Gravity.RIGHT, 23, 47,
		197, -9, spiderBmp);
	frameStickers.add(sticker);

	sticker = getSpiderSticker(Gravity.TOP | Gravity.RIGHT, 20, 41,
		152, -15, spiderBmp);
	frameStickers.add(sticker);

	sticker = getSpiderSticker(Gravity.TOP | Gravity.RIGHT, 24, 50,
		115, -9, spiderBmp);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.TOP | Gravity.RIGHT, 116, 77,
		-10, -2, webBmp);
	animators = new ArrayList<ValueAnimator>();
	// The web pulses between scale 1 and 1.1 every 600 ms; the pivot set below is the top-centre
	// of the bitmap, so it grows downward from the top edge.
	scaleAnimator = ObjectAnimator.ofFloat(sticker, "scale", 1f, 1.1f);
	scaleAnimator.setDuration(600);
	scaleAnimator.setInterpolator(new LinearInterpolator());
	scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
	scaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
	animators.add(scaleAnimator);
	sticker.setAnimators(animators);
	sticker.setScaleCent(webBmp.getWidth() / 2, 0);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT, 98, 198,
		-1, -1, skullBmp);
	frameStickers.add(sticker);

	// The moth has offsets (8, 160), switches between its two bitmaps after each 300 ms wait, and
	// keeps a fixed rotation of -20.
	sticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT, 57, 53,
		8, 160, 300, -20, mothBmp1, mothBmp2);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 92, 138,
		17, 16, flowerBmp1);
	animators = new ArrayList<ValueAnimator>();
	// The flower sways between -3 and 3 every 800 ms, pivoting on the bottom-centre of its bitmap.
	ObjectAnimator rotateAnimator = ObjectAnimator.ofInt(sticker, "rotate", -3, 3);
	rotateAnimator.setDuration(800);
	rotateAnimator.setInterpolator(new LinearInterpolator());
	rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
	rotateAnimator.setRepeatMode(ObjectAnimator.REVERSE);
	animators.add(rotateAnimator);
	sticker.setAnimators(animators);
	sticker.setRotateCent(flowerBmp1.getWidth() / 2, flowerBmp1.getHeight());
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 84, 22,
		18, 3, flowerBmp2);
	frameStickers.add(sticker);

	// Each of the six ghosts draws its own frame wait from 100 to 599 ms, so they flicker out of
	// step; each rotation is fixed.
	sticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT, 49, 47,
		-10, 0, random.nextInt(500) + 100, 8, ghostBmp1, ghostBmp2);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT, 50, 49,
		77, 2, random.nextInt(500) + 100, 12, ghostBmp1, ghostBmp2);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT, 33, 31,
		117, 6, random.nextInt(500) + 100, -12, ghostBmp1, ghostBmp2);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 38, 35,
		118, 3, random.nextInt(500) + 100, 6, ghostBmp1, ghostBmp2);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 35, 32,
		107, 28, random.nextInt(500) + 100, 10, ghostBmp1, ghostBmp2);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 43, 39,
		74, 2, random.nextInt(500) + 100, -15, ghostBmp1, ghostBmp2);
	frameStickers.add(sticker);

	// Each of the five bubbles cycles through three bitmaps with a random wait from 100 to 199 ms,
	// with no rotation.
	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 42, 33,
		-1, 93, random.nextInt(100) + 100, 0, bubbleBmp1, bubbleBmp2, bubbleBmp3);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 34, 19,
		17, 139, random.nextInt(100) + 100, 0, bubbleBmp1, bubbleBmp2, bubbleBmp3);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 55, 26,
		10, 187, random.nextInt(100) + 100, 0, bubbleBmp1, bubbleBmp2, bubbleBmp3);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 35, 27,
		74, 140, random.nextInt(100) + 100, 0, bubbleBmp1, bubbleBmp2, bubbleBmp3);
	frameStickers.add(sticker);

	sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 41, 26,
		86, 113, random.nextInt(100) + 100, 0, bubbleBmp1, bubbleBmp2, bubbleBmp3);
	frameStickers.add(sticker);

	// Enough 64-unit steps to span the width plus one; if getScreenValue(64) is 128 px and
	// frameWidth is 1080, then 1080 / 128 = 8.4375 truncates to 8, plus 1 gives 9 tiles. Each tile
	// is 84 units wide, so neighbouring tiles overlap.
	int sum = (int) (frameWidth / getScreenValue(64)) + 1;
	for (int i = 0; i < sum; i++) {
	    sticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 84, 22,
		    64 * i, -1, tileBmp);
	    frameStickers.add(sticker);
	}

    }

    @Override
    public void createBorderPrimitives() {

    }

    @Override
    public void onRelease() {
	// Only the count reaching exactly zero releases the bitmaps; nulling them makes the next
	// loadImages at count 0 decode them again.
	createSum--;
	if (createSum == 0) {
	    releaseBitmaps(new Bitmap[]{
		    bubbleBmp1,bubbleBmp2,bubbleBmp3,tileBmp,flowerBmp1,flowerBmp2,mothBmp1,mothBmp2,ghostBmp1,ghostBmp2
		    ,skullBmp,umbrellaBmp,webBmp,spiderBmp
	    });
	    bubbleBmp1 = null;
	    bubbleBmp2 = null;
	    bubbleBmp3 = null;
	    tileBmp = null;
	    flowerBmp1 = null;
	    flowerBmp2 = null;
	    mothBmp1 = null;
	    mothBmp2 = null;
	    ghostBmp1 = null;
	    ghostBmp2 = null;
	    skullBmp = null;
	    umbrellaBmp = null;
	    spiderBmp = null;
	    webBmp = null;
	}

    }

    /**
     * Builds an unanimated single-bitmap sticker with size and offsets passed through
     * getScreenValue; callers attach any animators afterwards.
     */
    private FrameSticker getSticker(int gravity, int widthDp, int heightDp, int xAdj,
	    int yAdj, Bitmap bitmap) {
	FrameSticker sticker = new FrameSticker();
	int xAdjust = getScreenValue(xAdj);
	int yAdjust = getScreenValue(yAdj);
	sticker.setImage(bitmap, getScreenValue(widthDp), getScreenValue(heightDp))
		.setFatherSize(frameWidth, frameHeight).setGravity(gravity, xAdjust, yAdjust).build();
	return sticker;
    }

    /**
     * The first bitmap's own width and height go to setImageSize alongside the target size, so
     * imageFrames must hold at least one bitmap and the later frames are paired with that first
     * size.
     */
    private FrameSticker getSticker(int gravity, int widthDp, int heightDp, int xAdj,
	    int yAdj, int frameWaitTime, int rotate, Bitmap... imageFrames) {
	FrameSticker sticker = new FrameSticker();
	int xAdjust = getScreenValue(xAdj);
	int yAdjust = getScreenValue(yAdj);
	sticker.setImageFrames(imageFrames)
		.setImageSize(getScreenValue(widthDp), getScreenValue(heightDp),
			imageFrames[0].getWidth(), imageFrames[0].getHeight())
		.setFatherSize(frameWidth, frameHeight).setGravity(gravity, xAdjust, yAdjust)
		.setFrameWaitTime(frameWaitTime).setRotate(rotate).build();
	return sticker;
    }

    /**
     * The rotate pivot is the top-centre of the bitmap, so each spider swings from its top edge.
     */
    private FrameSticker getSpiderSticker(int gravity, int widthDp, int heightDp, int xAdj,
	    int yAdj, Bitmap bitmap) {
	FrameSticker sticker = new FrameSticker();
	int xAdjust = getScreenValue(xAdj);
	int yAdjust = getScreenValue(yAdj);
	sticker.setImage(bitmap, getScreenValue(widthDp), getScreenValue(heightDp))
		.setFatherSize(frameWidth, frameHeight).setGravity(gravity, xAdjust, yAdjust)
		.setRotateCent(bitmap.getWidth() / 2, 0).build();

	List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
	// Amplitude is 5 to 14 and duration 600 to 899 ms, both chosen per spider, so no two spiders
	// need swing in step.
	int rotate = random.nextInt(10) + 5;
	ObjectAnimator rotateAnimator = ObjectAnimator.ofInt(sticker, "rotate", -rotate, rotate);
	rotateAnimator.setDuration(600 + random.nextInt(300));
	rotateAnimator.setInterpolator(new LinearInterpolator());
	rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
	rotateAnimator.setRepeatMode(ObjectAnimator.REVERSE);
	animators.add(rotateAnimator);
	sticker.setAnimators(animators);

	return sticker;
    }

}
