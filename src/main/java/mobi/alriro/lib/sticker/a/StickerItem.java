/*
 * Holds a sticker's bitmap and its display flags, with plain accessors and a copy.
 */
package mobi.alriro.lib.sticker.a;

import android.graphics.Bitmap;

/**
 * The image of a sticker and its flags. isChanged marks the sticker being worked on.
 */
public class StickerItem implements Cloneable {
	private Bitmap bitmap;
	private boolean isShowBorder;
	private boolean isFreePuzzleBitmap;
	private boolean isNoDrag;
	/**
	 * Public and read or written directly, unlike the other flags.
	 */
	public boolean isChanged;

	public StickerItem(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean getIsShowBorder() {
		return isShowBorder;
	}

	public void setIsShowBorder(boolean isShowBorder) {
		this.isShowBorder = isShowBorder;
	}

	public boolean getIsFreePuzzleBitmap() {
		return isFreePuzzleBitmap;
	}

	public void setIsFreePuzzleBitmap(boolean isFreePuzzleBitmap) {
		this.isFreePuzzleBitmap = isFreePuzzleBitmap;
	}

	public boolean getisNoDrag() {
		return isNoDrag;
	}

	public void setIsNoDrag(boolean isNoDrag) {
		this.isNoDrag = isNoDrag;
	}

	@Override
	public StickerItem clone() throws CloneNotSupportedException {
		// A shallow copy from Object.clone: original and clone share one bitmap object, so
		// recycling it through either affects both.
		return (StickerItem) super.clone();
	}
}
