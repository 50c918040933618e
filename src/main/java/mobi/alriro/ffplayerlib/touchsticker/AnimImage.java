/*
 * Holds one animated sticker image: its time window, position, scale, rotation, alpha, colour
 * settings and the bitmaps it can show. Animators handed in drive the fields through the setters,
 * as the balloon part does. onDraw first seeks every animator to the given time, then builds a
 * matrix from the updated fields and draws the bitmap at bmpIndex. setImages supplies the size
 * that onDraw's scale centre and width ratio use, and setAnimators must have given a list before
 * onDraw.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

public class AnimImage {
	private int bmpIndex;
	private float whScale;
	protected long startTime;
	protected long endTime;
	private float xScale = 1f;
	private float yScale = 1f;
	private float x;
	private float y;
	/**
	 * Starts at 0, so the image is invisible until an animator or setAlpha raises it.
	 */
	private int alpha = 0;//0~255
	/**
	 * -1 means unset; otherwise 0 to 100 maps to a colour offset, with 50 meaning no change.
	 */
	private int brightness = -1;//0-100  50=0
	/**
	 * -1 leaves that channel at factor 1.
	 */
	private float r = -1,g= -1,b=-1;
	private float xScaleCenter;
	private float yScaleCenter;
	
	private float imageHeight;
	private float imageWidth;
	private float showWidth;
	private List<Bitmap> bitmaps;
	
	private float rotate;
	
	private List<ValueAnimator> animators;
	
	protected Context context;
	
	private Matrix matrix;
	
	private Paint paint;

	
	public AnimImage(Context context) {
		this.context = context;
		matrix = new Matrix();
		paint = new Paint();
	}


	public boolean contains(long time) {
		// Half-open window: the start time is included and the end time is not.
		return startTime <= time && time < endTime;
	}

	public int getAlpha() {
		return alpha;
	}

	public int getBmpIndex() {
		return bmpIndex;
	}

	public int getBrightness() {
		return brightness;
	}

	public long getEndTime() {
		return endTime;
	}

	public float getImageHeight() {
		return imageHeight;
	}


	public float getImageWidth() {
		return imageWidth;
	}


	public float getRotate() {
		return rotate;
	}


	public float getShowWidth() {
		return showWidth;
	}

	
	public long getStartTime() {
		return startTime;
	}


	public float getWhScale() {
		return whScale;
	}



	public float getX() {
		return x;
	}

	public float getXScale() {
		return xScale;
	}

	public float getY() {
		return y;
	}



	public float getYScale() {
		return yScale;
	}





	public float getxScaleCenter() {
		return xScaleCenter;
	}


	public float getyScaleCenter() {
		return yScaleCenter;
	}


	public void onDraw(Canvas canvas, long time, float scale) {
		for (ValueAnimator animator : animators) {
			// Animators whose start delay is later than time keep their state; the others are
			// seeked to time minus the delay, so time uses the same clock as the delays.
			if (time < animator.getStartDelay()) {
				continue;
			}
			animator.setCurrentPlayTime(time-animator.getStartDelay());
		}
		
		// Ratio of shown width to bitmap width, e.g. a 200-wide bitmap shown at 120 is scaled by
		// 0.6 on both axes.
		float ss = showWidth / imageWidth;

		// Order matters: per-axis scale about the scale centre, rotation about the bitmap centre,
		// fit to the shown width, move to x and y, then the canvas factor, so x and y are in
		// unscaled units.
		matrix.reset();
		matrix.postScale(xScale, yScale, xScaleCenter, yScaleCenter);
		matrix.postRotate(rotate, imageWidth / 2, imageHeight / 2);
		matrix.postScale(ss, ss);
		matrix.postTranslate(x, y);
		matrix.postScale(scale, scale);
		
		paint.setAlpha(alpha);
		// The filter is only replaced when a colour setting is present; otherwise the paint keeps
		// whatever filter it already had.
		if(brightness!=-1 ||r !=-1||g!=-1||b!=-1){
			ColorMatrix cMatrix = new ColorMatrix();

			// Android 里的颜色格式： AARRGGBB 是透明度，第一对是红色值，第二对是绿色值，第三对是蓝色值，

			float brightnessNum = 0;
			if(brightness!=-1){
				// 50 adds 0, 100 adds 255 and 0 subtracts 255; e.g. 75 adds 127.5 to each of red,
				// green and blue.
				brightnessNum = (brightness - 50) * 2 * 255 * 0.01f; 
			}
			float r = this.r ==-1?1:this.r;
			float g = this.g ==-1?1:this.g;
			float b = this.b ==-1?1:this.b;
			cMatrix.set(new float[]{ r, 0, 0, 0, brightnessNum,
									0, g, 0, 0, brightnessNum,
									0, 0, b, 0, brightnessNum,
									0, 0, 0, 1, 0 
									});
			// 应用效果
			paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
			
			
		}
		
		// An out-of-range index, null or recycled bitmap draws nothing.
		if (bmpIndex < bitmaps.size()) {
			Bitmap bmp = bitmaps.get(bmpIndex);
			if(bmp!=null && !bmp.isRecycled()){
				canvas.drawBitmap(bmp, matrix, paint);
			}
		}
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setAnimators(List<ValueAnimator> animators) {
		this.animators = animators;
	}

	public void setBmpIndex(int bmpIndex) {
		this.bmpIndex = bmpIndex;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setImageHeight(float imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**
	 * Size, aspect ratio and scale centre come from the first bitmap only; a null or recycled
	 * first bitmap leaves the earlier values in place.
	 */
	public void setImages(List<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
		if(bitmaps == null){
			return;
		}
		if (bitmaps.size() >= 1) {
			Bitmap b = this.bitmaps.get(0);
			if(b!=null && !b.isRecycled()){
				imageWidth = b.getWidth();
				imageHeight = b.getHeight();
				whScale = imageWidth / imageHeight;
				xScaleCenter = imageWidth / 2;
				yScaleCenter = imageHeight / 2;
			}
		}
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}


	public void setRGB(float r,float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public void setShowWidth(float showWidth) {
		this.showWidth = showWidth;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setXScale(float xScale) {
		this.xScale = xScale;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setYScale(float yScale) {
		this.yScale = yScale;
	}

	public void setxScaleCenter(float xScaleCenter) {
		this.xScaleCenter = xScaleCenter;
	}

	public void setyScaleCenter(float yScaleCenter) {
		this.yScaleCenter = yScaleCenter;
	}

	@Override
	public String toString() {
		return "AnimImage{" +
				"startTime=" + startTime +
				", endTime=" + endTime +
				", showWidth=" + showWidth +
				", x=" + x +
				", y=" + y +
				", rotate=" + rotate +
				", alpha=" + alpha +
				", brightness=" + brightness +
				'}';
	}
}
