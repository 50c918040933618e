/*
 * Draws a fixed palette as one horizontal strip of adjoining swatches that the user drags
 * sideways. Each drag step goes through scrollBy, which clamps scrollOffset and then runs
 * updateSelection. updateSelection selects the swatch under the view's horizontal center and
 * reports its color to the listener. onDraw uses the same offsets to place the swatches and draws
 * the selected color as a larger outlined box fixed at the center. onSizeChanged centers the strip
 * for the new width and resets scrollOffset from the current selection.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 编辑文字的颜色选择列表
 * 
 *
 */
public class TextColorSelectView extends View {

	public interface ColorSelectListener {
		void onColorSelected(int color);
	}

	/**
	 * Parsed into colors by initView for each view, and its order is the left-to-right order of
	 * the swatches.
	 */
	public static final String[] colorStrings = getColor();

	/**
	 * -1 means nothing is selected: getNowColor then gives 0, no highlight box is drawn, and
	 * onSizeChanged scrolls to offset 0.
	 */
	private int selectedPos = -1;
	/**
	 * When true, the highlight box also gets a diagonal stroke.
	 */
	private boolean noneSelect;

	private int[] colors;
	private ColorSelectListener listener;
	private RectF itemRect;
	private Paint fillPaint;
	private Paint strokePaint;
	private float itemWidth;
	private float itemHeight;
	private float padding;
	/**
	 * Horizontal shift that centers the strip; initView sets 4 dp, and onSizeChanged replaces it
	 * once the width is known.
	 */
	private float startOffset;
	private float cornerRadius;
	private float contentWidth;
	/**
	 * How far the strip has been dragged, in pixels. A positive value moves the swatches left, and
	 * scrollBy keeps it between positionToOffset(0) and positionToOffset(colors.length).
	 */
	private float scrollOffset;

	private GestureDetector gestureDetector;

	/**
	 * Drags move the strip by the finger's distance for each event; flings are consumed but add no
	 * momentum.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			scrollBy(distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}
	}

	public TextColorSelectView(Context context) {
		super(context);
		initView();
	}

	public TextColorSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void updateSelection() {
		// Each swatch rect uses the same left edge as onDraw and is tested against the point at
		// the view's horizontal center. The first swatch there that is not already selected
		// becomes selected and is reported. The listener is called directly, so setListener must
		// come before the first drag.
		float currentStart = startOffset + padding - scrollOffset;
		int colorLen = colors.length;
		for (int i = 0; i < colorLen; i++) {
			itemRect.set(currentStart, padding, currentStart + itemWidth, getHeight() - padding);
			if (itemRect.contains(getWidth() / 2f, itemHeight / 2)) {
				if (selectedPos != i) {
					listener.onColorSelected(colors[i]);
					selectedPos = i;
					break;
				}
			}
			currentStart += itemWidth;
		}
	}

	/**
	 * Example: 10 swatches of 16 px give contentWidth 160, so pos 0 maps to -80, pos 5 to 0 and
	 * pos 10 to 80; -1 maps to 0.
	 */
	private float positionToOffset(int pos) {
		if (pos != -1) {
			return pos * itemWidth - contentWidth / 2f;
		}
		return 0;
	}

	private void scrollBy(float delta) {
		scrollOffset += delta;
		float maxOffset = positionToOffset(colors.length);
		float minOffset = positionToOffset(0);
		// Together the two clamps keep scrollOffset within half the content width either side of
		// 0.
		if (scrollOffset > maxOffset) {
			scrollOffset = maxOffset;
		}

		if (scrollOffset < minOffset) {
			scrollOffset = minOffset;
		}

		// Selection is checked again on every scroll step, so one drag can fire the listener
		// several times.
		updateSelection();
		invalidate();
	}

	/**
	 * 获取当前选中的颜色，未选中时返回 0
	 */
	public int getNowColor() {
		if (selectedPos != -1) {
			return colors[selectedPos];
		}
		return 0;
	}

	public int getSelectPos() {
		return selectedPos;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int colorSize = colors.length;
		// Swatches are itemHeight tall and centered vertically, while the hit rect in
		// updateSelection spans the view height minus padding.
		float currentStart = startOffset + padding - scrollOffset;
		float startTop = (getHeight() - itemHeight) / 2f;

		for (int i = 0; i < colorSize; i++) {
			itemRect.set(currentStart, startTop, currentStart + itemWidth, startTop + itemHeight);
			currentStart += itemWidth;
			fillPaint.setColor(colors[i]);

			// The end swatches are drawn as a rounded rect plus a plain rect covering their inner
			// side, so only the outer corners of the strip are rounded.
			if (i == 0) {
				canvas.drawRoundRect(itemRect, cornerRadius, cornerRadius, fillPaint);
				canvas.drawRect(itemRect.left + cornerRadius, itemRect.top, itemRect.right, itemRect.bottom, fillPaint);
			} else if (i == colorSize - 1) {
				canvas.drawRoundRect(itemRect, cornerRadius, cornerRadius, fillPaint);
				canvas.drawRect(itemRect.left, itemRect.top, itemRect.right - cornerRadius, itemRect.bottom, fillPaint);
			} else {
				canvas.drawRect(itemRect, fillPaint);
			}

		}

		// The highlight box is itemWidth plus padding wide and extends padding above and below the
		// swatch row. It is always centered in the view and filled with the selected color.
		if (selectedPos != -1) {
			float centerStart = (getWidth() - (itemWidth + padding)) / 2;
			itemRect.set(centerStart, startTop - padding, centerStart + itemWidth + padding, startTop + itemHeight + padding);
			fillPaint.setColor(colors[selectedPos]);
			canvas.drawRoundRect(itemRect, cornerRadius, cornerRadius, fillPaint);
			// The diagonal runs from the box's bottom-left to its top-right.
			if (noneSelect) {
				canvas.drawLine(itemRect.left, itemRect.bottom, itemRect.right, itemRect.top, strokePaint);
			}
			canvas.drawRoundRect(itemRect, cornerRadius, cornerRadius, strokePaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both branches give (w - contentWidth) / 2, which puts the strip's midpoint at the view's
		// midpoint before any scrolling.
		if (contentWidth < w) {
			startOffset = (w - contentWidth) / 2;
		} else {
			startOffset = -(contentWidth / 2 - w / 2f);
		}
		// Any drag is discarded and the offset is rebuilt from the selection, which is 0 when
		// nothing is selected.
		scrollOffset = positionToOffset(selectedPos);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returning true claims the down event, so the detector receives the rest of the
		// gesture.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public void setListener(ColorSelectListener l) {
		this.listener = l;
	}

	public void setNoneSelect(boolean noneSelect) {
		this.noneSelect = noneSelect;
	}

	/**
	 * Only redraws: scrollOffset stays where it was and the listener is not called.
	 */
	public void setSelectPos(int pos) {
		if (selectedPos != pos) {
			selectedPos = pos;
			invalidate();
		}
	}

	/**
	 * The trailing newline adds no empty last entry, because String.split drops trailing empty
	 * strings.
	 */
	private static String[] getColor() {
		return "#FFFFF1CA\n#FFFDE372\n#FFF3AF5A\n#FFFC7F3D\n#FFED4010\n#FFFFF1F1\n#FFFFE1E3\n#FFFFA4B9\n#FFFB2D78\n#FFFFFFFF\n#FFD2D2D2\n#FFA4A4A4\n#FF585858\n#FF323232\n#FFFFD7CD\n#FFF9AB9E\n#FFEA6B74\n#FFCB3344\n#FFB20007\n#FFD2A6D7\n#FFB966AE\n#FFA43B8F\n#FF65228C\n#FF98D2F8\n#FF81ADEA\n#FF2861A8\n#FF0F2E89\n#FF091469\n#FFA5E7F7\n#FF7BE3FE\n#FF00B0D1\n#FF068BC0\n#FF08447E\n#FFDEEFE9\n#FFB2D0C4\n#FF4DAF9E\n#FF21887C\n#FF0E664E\n#FFD2E4A6\n#FFAACE88\n#FFA4AF39\n#FF6E822B\n#FF2F6529\n#FFE4D8C0\n#FFD5C391\n#FFA3815B\n#FF73462F\n#FF3E3129\n"
				.split("\\n");
	}

	private void initView() {
		// Color.parseColor throws IllegalArgumentException for a malformed entry, so each string
		// must be a valid color.
		colors = new int[colorStrings.length];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.parseColor(colorStrings[i]);
		}
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		padding = DisplayUtil.dip2px(getContext(), 4);
		itemWidth = DisplayUtil.dip2px(getContext(), 16);
		itemHeight = DisplayUtil.dip2px(getContext(), 32);
		startOffset = DisplayUtil.dip2px(getContext(), 4);
		cornerRadius = DisplayUtil.dip2px(getContext(), 2);
		// Full strip length, used by positionToOffset and onSizeChanged to center the strip and
		// bound the scroll.
		contentWidth = colorStrings.length * itemWidth;
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.parseColor("#363636"));
		// The outline is half the padding, that is 2 dp.
		strokePaint.setStrokeWidth(padding / 2);
		itemRect = new RectF();
		gestureDetector = new GestureDetector(getContext(), new GestureListener());
	}
}
