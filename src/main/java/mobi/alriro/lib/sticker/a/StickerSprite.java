package mobi.alriro.lib.sticker.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A sticker placed in a scene: its item drawn at width x height and moved, turned and scaled by
 * its matrix. a() is its item, a(x, y) tells whether a point of the scene lies on it.
 */
public class StickerSprite implements Cloneable {
	private StickerItem item;
	public Matrix matrix = new Matrix();
	public int width;
	public int height;
	public boolean isVisible = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public StickerSprite(StickerItem item, int width, int height) {
		this.item = item;
		this.width = width;
		this.height = height;
	}

	public StickerItem a() {
		return item;
	}

	/**
	 * Maps the point back through the inverse matrix into the sprite's own 0..width x 0..height
	 * box, so the test follows any turn and scale. A matrix that can't be inverted (for example,
	 * zero scale) hits nothing.
	 */
	public boolean a(float x, float y) {
		Matrix inverse = new Matrix();
		if (!matrix.invert(inverse)) {
			return false;
		}
		float[] p = {x, y};
		inverse.mapPoints(p);
		return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
	}

	/** The sprite's four corners in the scene: left top, right top, right bottom, left bottom. */
	public float[] corners() {
		float[] p = {0, 0, width, 0, width, height, 0, height};
		matrix.mapPoints(p);
		return p;
	}

	public void draw(Canvas canvas) {
		if (!isVisible) {
			return;
		}
		canvas.save();
		canvas.concat(matrix);
		Bitmap bitmap = item.getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			// A null source rect stretches the whole bitmap into width x height, whatever the
			// bitmap's own size is.
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
		}
		if (item.getIsShowBorder()) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setColor(Color.WHITE);
			canvas.drawRect(0, 0, width, height, border);
		}
		canvas.restore();
	}

	@Override
	public StickerSprite clone() throws CloneNotSupportedException {
		// The clone gets its own matrix and a clone of the item, so moving or editing the copy
		// leaves this sprite as it is.
		StickerSprite clone = (StickerSprite) super.clone();
		clone.item = item.clone();
		clone.matrix = new Matrix(matrix);
		return clone;
	}
}
