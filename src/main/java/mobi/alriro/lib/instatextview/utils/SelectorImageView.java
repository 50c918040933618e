/*
 * Swaps between two asset bitmaps to show a pressed state: loadImage decodes both paths and shows
 * the one matching the current selection, and releaseImage frees them. Selection changes and
 * touches go through show, which falls back to the normal image when no pressed one was loaded.
 */
package mobi.alriro.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import lib.bitmap.asset.util.AssetBitmapLoader;

/**
 * Icon with a normal and a pressed image from the assets: the pressed one shows while it is
 * selected, or while a finger is on it. With the touch flag on, a touch also leaves it selected.
 */
public class SelectorImageView extends ImageView {
	private String imgPath;
	private String imgPressedPath;
	private Bitmap image;
	private Bitmap pressedImage;
	private boolean touchFlag = true;

	public SelectorImageView(Context context) {
		super(context);
	}

	public SelectorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setImgPressedPath(String imgPressedPath) {
		this.imgPressedPath = imgPressedPath;
	}

	public void setTouchFlag(boolean touchFlag) {
		this.touchFlag = touchFlag;
	}

	/**
	 * The paths must be set before this; a path left null leaves its image out.
	 */
	public void loadImage() {
		releaseImage();
		if (imgPath != null) {
			image = AssetBitmapLoader.loadBitmap(getResources(), imgPath);
		}
		if (imgPressedPath != null) {
			pressedImage = AssetBitmapLoader.loadBitmap(getResources(), imgPressedPath);
		}
		show(isSelected());
	}

	public void releaseImage() {
		// The view is cleared before recycling so it never draws a recycled bitmap.
		setImageBitmap(null);
		if (image != null && !image.isRecycled()) {
			image.recycle();
		}
		if (pressedImage != null && !pressedImage.isRecycled()) {
			pressedImage.recycle();
		}
		image = null;
		pressedImage = null;
	}

	private void show(boolean pressed) {
		// With neither bitmap loaded, the view keeps whatever it showed before.
		Bitmap bitmap = pressed && pressedImage != null ? pressedImage : image;
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		show(selected);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				show(true);
				if (touchFlag) {
					setSelected(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting restores the image of the selection state, which with the touch flag on
				// stays pressed.
				show(isSelected());
				break;
		}
		// The superclass still handles every event, so clicks fire as usual.
		return super.onTouchEvent(event);
	}
}
