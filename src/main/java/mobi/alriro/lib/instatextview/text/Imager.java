package mobi.alriro.lib.instatextview.text;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * An image drawn with a text, placed relative to the text's rectangle.
 */
public abstract class Imager {
	protected final TextDrawer textDrawer;
	protected final Drawable drawable;

	protected Imager(TextDrawer textDrawer, Drawable drawable) {
		this.textDrawer = textDrawer;
		this.drawable = drawable;
	}

	/** Where the image lies, for a text occupying textRect. */
	public abstract Rect getBounds(Rect textRect);

	public void draw(Canvas canvas, Rect textRect, int alpha) {
		// Set on every draw because the Drawable keeps the last bounds and alpha given to it.
		drawable.setBounds(getBounds(textRect));
		drawable.setAlpha(alpha);
		drawable.draw(canvas);
	}

	/** Covers the text's rectangle widened by the given insets (negative left/top grow it outwards). */
	public static class StretchDrawable extends Imager {
		private final Rect insets;

		public StretchDrawable(TextDrawer textDrawer, Drawable drawable, Rect insets) {
			super(textDrawer, drawable);
			this.insets = insets;
		}

		@Override
		public Rect getBounds(Rect textRect) {
			// For example, insets (-10,-5,10,5) on a text rect (0,0,100,40) give (-10,-5,110,45).
			return new Rect(textRect.left + insets.left, textRect.top + insets.top,
					textRect.right + insets.right, textRect.bottom + insets.bottom);
		}
	}

	/**
	 * A mark beside the text. In place: left is the gap to the text in px, top the offset of its
	 * top from the text's middle in mark heights, right its size as a share of the text height and
	 * bottom its height as a share of that size.
	 */
	private abstract static class SideDrawable extends Imager {
		protected final RectF place;

		SideDrawable(TextDrawer textDrawer, Drawable drawable, RectF place) {
			super(textDrawer, drawable);
			this.place = place;
		}

		protected Rect bounds(Rect textRect, boolean left) {
			// For example, text height 40 with right 0.5 gives size 20. Bottom 1 gives h 20, and
			// top -0.5 centres the mark on the text's middle.
			float size = textRect.height() * place.right;
			float h = size * place.bottom;
			float top = textRect.exactCenterY() + place.top * h;
			// The sign of the gap is ignored; the side comes only from the left flag.
			float gap = Math.abs(place.left);
			// The width is always size. A left mark ends gap px before the text, and a right mark
			// starts gap px after it.
			float x = left ? textRect.left - gap - size : textRect.right + gap;
			return new Rect(Math.round(x), Math.round(top), Math.round(x + size), Math.round(top + h));
		}
	}

	public static class LeftDrawable extends SideDrawable {
		public LeftDrawable(TextDrawer textDrawer, Drawable drawable, RectF place) {
			super(textDrawer, drawable, place);
		}

		@Override
		public Rect getBounds(Rect textRect) {
			return bounds(textRect, true);
		}
	}

	public static class RightDrawable extends SideDrawable {
		public RightDrawable(TextDrawer textDrawer, Drawable drawable, RectF place) {
			super(textDrawer, drawable, place);
		}

		@Override
		public Rect getBounds(Rect textRect) {
			return bounds(textRect, false);
		}
	}
}
