/*
 * Turns a string of one or more lines into positioned glyphs and paints them. layout() splits the
 * text into lines and characters, measures each character with the letter spacing, places each
 * line by the alignment and stacks the lines with the line spacing. It stores one rectangle per
 * line and, in flat arrays running across all lines, one draw rectangle and one bounds rectangle
 * per character, then widens the content area by the background images' bounds. drawInCanvas walks
 * the same lines and characters in the same order with a running index, so any change to text,
 * size, typeface, spacing, alignment or images must relayout before the next draw, which the
 * setters for those do.
 */
package mobi.alriro.lib.instatextview.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a text of one or more lines, character by character, and draws it with its alignment,
 * letter and line spacing, shadow, colour or texture and background images.
 */
public class TextDrawer {

	/** Shadow direction; the order is the one the setting bars map their positions to. */
	public enum SHADOWALIGN {
		/**
		 * CENTER gets a zero offset, so its black copy lies right under the text, and FOODTEXT
		 * shares RIGHT_BOTTOM's offset; see shadowOffset.
		 */
		NONE, CENTER, TOP, RIGHT_TOP, RIGHT, RIGHT_BOTTOM, BOTTOM, LEFT_BOTTOM, LEFT, LEFT_TOP, FOODTEXT
	}

	/**
	 * Places each line inside the widest line's width; layout treats every value other than LEFT
	 * and RIGHT as centred.
	 */
	public enum TEXTALIGN {
		LEFT, CENTER, RIGHT
	}

	/** Told the rectangle of every line each time the layout changes. */
	public interface OnRectDataChangeListener {
		void onRectChange(Rect[] lineRects);
	}

	private final Context context;
	private String text;
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Rebuilt from paint on every shadowed draw, so its settings never outlive one drawInCanvas
	 * call.
	 */
	private final TextPaint shadowPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private TEXTALIGN textAlign = TEXTALIGN.CENTER;
	private SHADOWALIGN paintShadowLayer = SHADOWALIGN.NONE;
	/**
	 * Extra pixels between neighbouring characters of a line, none after the last; the line offset
	 * adds pixels between lines the same way.
	 */
	private int textSpaceOffset = 0;
	private int lineSpaceOffset = 0;
	private int textAlpha = 255;
	private int bgAlpha = 255;
	/**
	 * These indices and leftDot are only stored for callers; neither layout nor drawing reads
	 * them.
	 */
	private int paintColorIndex = 0;
	private int bgColorIndex = -1;
	private int typefaceIndex = 0;
	private boolean leftDot = false;
	/**
	 * Kept in the order stretch, left, top, right, bottom; null slots are skipped both when sizing
	 * and when drawing.
	 */
	private Imager[] imagers = new Imager[5];
	private OnRectDataChangeListener rectDataChangeListener;

	private String[] textLineArray = new String[0];
	private Rect[] lineRects = new Rect[0];
	/**
	 * Indexed across all lines in reading order: drawTextRects puts each glyph's ink box on the
	 * canvas, while boundsTextRects keeps it relative to the pen position and baseline.
	 */
	private Rect[] drawTextRects = new Rect[0];
	private Rect[] boundsTextRects = new Rect[0];
	/**
	 * textContentRect covers only the text from (0, 0); contentRect is that area united with each
	 * image's bounds.
	 */
	private final Rect textContentRect = new Rect();
	private final Rect contentRect = new Rect();
	private int baselineOffset;

	public TextDrawer(Context context, String text) {
		this.context = context;
		this.text = text == null ? "" : text;
		float density = context.getResources().getDisplayMetrics().density;
		paint.setColor(Color.WHITE);
		// 24 dp in pixels; the layout that follows fills the arrays before any draw, without
		// telling a listener, as none can be set yet.
		paint.setTextSize(24 * density);
		layout();
	}

	/** Splits a text into its lines, keeping empty ones. */
	public static String[] SplitTextLineArrays(String text) {
		if (text == null) {
			return new String[0];
		}
		// Limit -1 keeps trailing empty strings, so "a\n" gives ["a", ""] and an empty text gives
		// one empty line that still takes a line's height.
		return text.split("\n", -1);
	}

	/** Splits a text into its characters; a surrogate pair stays one character. */
	public static CharSequence[] StringToArray(String text) {
		if (text == null) {
			return new CharSequence[0];
		}
		List<CharSequence> chars = new ArrayList<>();
		for (int i = 0; i < text.length(); ) {
			// codePointAt reads a whole surrogate pair at a high surrogate, so charCount steps 2
			// over it and 1 otherwise.
			int end = i + Character.charCount(text.codePointAt(i));
			chars.add(text.substring(i, end));
			i = end;
		}
		return chars.toArray(new CharSequence[0]);
	}

	/** Recomputes the layout and tells the listener the new line rectangles. */
	public void updateData() {
		layout();
		if (rectDataChangeListener != null) {
			rectDataChangeListener.onRectChange(lineRects);
		}
	}

	private void layout() {
		textLineArray = SplitTextLineArrays(text);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int lineHeight = fm.descent - fm.ascent;
		baselineOffset = -fm.ascent;
		int n = textLineArray.length;
		float[] lineWidths = new float[n];
		float maxWidth = 0;
		int charCount = 0;
		for (int i = 0; i < n; i++) {
			CharSequence[] chars = StringToArray(textLineArray[i]);
			charCount += chars.length;
			float w = 0;
			for (CharSequence c : chars) {
				// Character widths 10, 12 and 8 with spacing 2 give 12 + 14 + 10, then the spacing
				// after the last is taken back: 34.
				w += paint.measureText(c.toString()) + textSpaceOffset;
			}
			if (chars.length > 0) {
				w -= textSpaceOffset;
			}
			lineWidths[i] = w;
			maxWidth = Math.max(maxWidth, w);
		}
		lineRects = new Rect[n];
		// Sized by the total character count so one running index k fills them line after line.
		drawTextRects = new Rect[charCount];
		boundsTextRects = new Rect[charCount];
		int k = 0;
		for (int i = 0; i < n; i++) {
			float x;
			// With a widest line of 50 and this line at 34, LEFT starts it at 0, RIGHT at 16 and
			// the centred default at 8.
			switch (textAlign) {
				case LEFT:
					x = 0;
					break;
				case RIGHT:
					x = maxWidth - lineWidths[i];
					break;
				default:
					x = (maxWidth - lineWidths[i]) / 2f;
					break;
			}
			// With line height 30 and spacing 5 the third line's top is 2 × 35 = 70.
			int top = i * (lineHeight + lineSpaceOffset);
			int baseline = top + baselineOffset;
			lineRects[i] = new Rect(Math.round(x), top, Math.round(x + lineWidths[i]), top + lineHeight);
			for (CharSequence c : StringToArray(textLineArray[i])) {
				String s = c.toString();
				Rect bounds = new Rect();
				paint.getTextBounds(s, 0, s.length(), bounds);
				// Only the stored pen x is rounded; x keeps its fraction so rounding doesn't pile
				// up along the line.
				int left = Math.round(x);
				boundsTextRects[k] = bounds;
				drawTextRects[k] = new Rect(left + bounds.left, baseline + bounds.top, left + bounds.right,
						baseline + bounds.bottom);
				k++;
				// Must advance exactly as the width pass did, or glyphs would drift from
				// lineRects.
				x += paint.measureText(s) + textSpaceOffset;
			}
		}
		// Three lines of height 30 with spacing 5 give 3 × 30 + 2 × 5 = 100.
		int height = n == 0 ? 0 : n * lineHeight + (n - 1) * lineSpaceOffset;
		textContentRect.set(0, 0, (int) Math.ceil(maxWidth), height);
		contentRect.set(textContentRect);
		for (Imager imager : imagers) {
			if (imager != null) {
				contentRect.union(imager.getBounds(textContentRect));
			}
		}
	}

	/** Draws the background images and the text with its top left corner at (x, y). */
	public void drawInCanvas(Canvas canvas, int x, int y) {
		canvas.save();
		canvas.translate(x, y);
		for (Imager imager : imagers) {
			if (imager != null) {
				// Images are painted first, so they lie under the text.
				imager.draw(canvas, textContentRect, bgAlpha);
			}
		}
		// Set on every draw, overriding the alpha of any colour given to setTextColor.
		paint.setAlpha(textAlpha);
		boolean shadow = paintShadowLayer != SHADOWALIGN.NONE;
		if (shadow) {
			// Takes typeface and size from paint, then drops any texture so the shadow is solid
			// black at half the text alpha, 127 for 255.
			shadowPaint.set(paint);
			shadowPaint.setShader(null);
			shadowPaint.setColor(Color.BLACK);
			shadowPaint.setAlpha(textAlpha / 2);
		}
		int[] offset = shadowOffset();
		int k = 0;
		for (int i = 0; i < textLineArray.length; i++) {
			int baseline = lineRects[i].top + baselineOffset;
			for (CharSequence c : StringToArray(textLineArray[i])) {
				String s = c.toString();
				// Taking off the bounds' left undoes what layout added, giving back the rounded
				// pen x.
				float left = drawTextRects[k].left - boundsTextRects[k].left;
				if (shadow) {
					// Drawn before the glyph so the text covers its shadow.
					canvas.drawText(s, left + offset[0], baseline + offset[1], shadowPaint);
				}
				canvas.drawText(s, left, baseline, paint);
				k++;
			}
		}
		canvas.restore();
	}

	private int[] shadowOffset() {
		// One twentieth of the text size, at least 1 px: size 60 gives 3, size 8 gives round(0.4)
		// = 0, raised to 1.
		int d = Math.max(1, Math.round(paint.getTextSize() / 20f));
		switch (paintShadowLayer) {
			case TOP:
				return new int[]{0, -d};
			case RIGHT_TOP:
				return new int[]{d, -d};
			case RIGHT:
				return new int[]{d, 0};
			case RIGHT_BOTTOM:
			case FOODTEXT:
				return new int[]{d, d};
			case BOTTOM:
				return new int[]{0, d};
			case LEFT_BOTTOM:
				return new int[]{-d, d};
			case LEFT:
				return new int[]{-d, 0};
			case LEFT_TOP:
				return new int[]{-d, -d};
			default:
				return new int[]{0, 0};
		}
	}

	public void setImagerDrawable(Imager stretch, Imager left, Imager top, Imager right, Imager bottom) {
		imagers = new Imager[]{stretch, left, top, right, bottom};
		// Only relayouts; unlike updateData, the listener isn't told, and the same holds for size
		// and typeface changes.
		layout();
	}

	public void cleanImagerDrawable() {
		imagers = new Imager[5];
		layout();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		updateData();
	}

	public String getText() {
		return text;
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		layout();
	}

	public float getTextSize() {
		return paint.getTextSize();
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
		layout();
	}

	public Typeface getTypeface() {
		return paint.getTypeface();
	}

	public void setTextAlign(TEXTALIGN align) {
		textAlign = align;
		updateData();
	}

	public TEXTALIGN getTextAlign() {
		return textAlign;
	}

	public void setTextSpaceOffset(int offset) {
		textSpaceOffset = offset;
		updateData();
	}

	public int getTextSpaceOffset() {
		return textSpaceOffset;
	}

	public void setLineSpaceOffset(int offset) {
		lineSpaceOffset = offset;
		updateData();
	}

	public int getLineSpaceOffset() {
		return lineSpaceOffset;
	}

	public void setTextColor(int color) {
		// The texture goes first, since a shader would otherwise paint over the colour.
		paint.setShader(null);
		paint.setColor(color);
	}

	/** Fills the text with a repeated texture instead of a colour. */
	public void setShaderBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			// A null bitmap keeps the current fill; the fill changes no sizes, so there's no
			// relayout.
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		}
	}

	public void setPaintShadowLayer(SHADOWALIGN align) {
		paintShadowLayer = align == null ? SHADOWALIGN.NONE : align;
	}

	public SHADOWALIGN getPaintShadowLayer() {
		return paintShadowLayer;
	}

	/**
	 * Changes made directly on this paint don't relayout; call updateData after altering sizes or
	 * the typeface.
	 */
	public TextPaint getPaint() {
		return paint;
	}

	public Rect getContentRect() {
		// Copies keep the stored rectangles intact, while the arrays below are handed out as they
		// are and replaced by each layout.
		return new Rect(contentRect);
	}

	public Rect getTextContentRect() {
		return new Rect(textContentRect);
	}

	public String[] getTextLineArray() {
		return textLineArray;
	}

	public Rect[] getDrawTextRects() {
		return drawTextRects;
	}

	public Rect[] getBoundsTextRects() {
		return boundsTextRects;
	}

	public void setRectDataChangeListnener(OnRectDataChangeListener listener) {
		rectDataChangeListener = listener;
	}

	public int getTextAlpha() {
		return textAlpha;
	}

	public void setTextAlpha(int alpha) {
		textAlpha = alpha;
	}

	public int getBgAlpha() {
		return bgAlpha;
	}

	public void setBgAlpha(int alpha) {
		bgAlpha = alpha;
	}

	public int getPaintColorIndex() {
		return paintColorIndex;
	}

	public void setPaintColorIndex(int index) {
		paintColorIndex = index;
	}

	public int getBgColorIndex() {
		return bgColorIndex;
	}

	public void setBgColorIndex(int index) {
		bgColorIndex = index;
	}

	public int getTypefaceIndex() {
		return typefaceIndex;
	}

	public void setTypefaceIndex(int index) {
		typefaceIndex = index;
	}

	public boolean isLeftDot() {
		return leftDot;
	}

	public void setLeftDot(boolean leftDot) {
		this.leftDot = leftDot;
	}
}
