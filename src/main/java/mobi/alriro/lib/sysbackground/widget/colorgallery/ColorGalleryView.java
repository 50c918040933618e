/*
 * Builds one plain view per palette entry inside a horizontal LinearLayout and wires each view's
 * click to setPointTo. setPointTo stores the index, repaints and posts the colour to the listener.
 * The frame is drawn in dispatchDraw after the swatches, so it sits on top of them. Resizing
 * rebuilds every swatch but keeps the pointed index.
 */
package mobi.alriro.lib.sysbackground.widget.colorgallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import mobi.alriro.lib.sysbackground.color.SysColors;
import mobi.alriro.lib.sysbackground.event.listener.OnColorChangedListener;

/**
 * A scrolling row of the SysColors swatches; a tap points at one and reports its colour. The
 * pointer is a frame around the chosen swatch.
 */
public class ColorGalleryView extends HorizontalScrollView {
	private final LinearLayout row;
	private final Paint pointerPaint = new Paint();
	private OnColorChangedListener listener;
	/**
	 * Index of the framed swatch; -1, or any other value outside the row, shows no frame.
	 */
	private int pointTo = -1;
	private boolean pointerVisible = true;

	public ColorGalleryView(Context context) {
		this(context, null);
	}

	public ColorGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
		setHorizontalScrollBarEnabled(false);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		// Default swatches are 30 by 30 dp with no gap; at density 2 that is 60 by 60 px.
		setGalleryItemSize(30, 30, 0, true);
	}

	public void setListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/** Sizes the swatches; with inDp set the sizes are dp, else pixels. */
	public void setGalleryItemSize(int width, int height, int spacing, boolean inDp) {
		float scale = inDp ? getResources().getDisplayMetrics().density : 1;
		row.removeAllViews();
		for (int i = 0; i < SysColors.count; i++) {
			final int index = i;
			View swatch = new View(getContext());
			swatch.setBackgroundColor(SysColors.getColor(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(width * scale),
					Math.round(height * scale));
			// The margin goes on both sides, so neighbouring swatches end up 2 × spacing apart.
			int margin = Math.round(spacing * scale);
			lp.setMargins(margin, 0, margin, 0);
			swatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setPointTo(index);
				}
			});
			row.addView(swatch, lp);
		}
	}

	/** Points at a swatch; its listener hears of it once the change has been laid out. */
	public void setPointTo(final int index) {
		pointTo = index;
		invalidate();
		// The listener is read when the posted task runs, not at this call. Pointing at the same
		// swatch again reports again; an out-of-range index shows no frame and reports nothing.
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && index >= 0 && index < SysColors.count) {
					listener.onColorChanged(SysColors.getColor(index));
				}
			}
		});
	}

	public void setPointerVisibility(int visibility) {
		pointerVisible = visibility == View.VISIBLE;
		invalidate();
	}

	public void setPointerColor(int color) {
		pointerPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, then the frame. Its stroke is centred on the swatch edge, so
		// half of it falls outside the swatch.
		super.dispatchDraw(canvas);
		if (pointerVisible && pointTo >= 0 && pointTo < row.getChildCount()) {
			View item = row.getChildAt(pointTo);
			canvas.drawRect(item.getLeft(), item.getTop(), item.getRight(), item.getBottom(), pointerPaint);
		}
	}
}
