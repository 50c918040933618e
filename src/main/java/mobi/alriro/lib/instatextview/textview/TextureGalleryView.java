/*
 * Builds one view per adapter item into a horizontal row inside the scroll view, sized and spaced
 * by the gallery settings, and rebuilds the row whenever the adapter or the sizes change. A tap or
 * a call to setPointTo stores the index and redraws so dispatchDraw can frame that child over the
 * items, then posts the listener call so it runs after the current pass.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import mobi.alriro.lib.instatextview.resource.TextureRes;

/**
 * A scrolling row of texture images; a tap points at one and reports it. The pointer is a frame
 * around the chosen item.
 */
public class TextureGalleryView extends HorizontalScrollView {

	public interface OnChangedListener {
		void onChanged(TextureRes textureRes, int index);
	}

	private final LinearLayout row;
	private final Paint pointerPaint = new Paint();
	private BaseAdapter adapter;
	private OnChangedListener listener;
	/**
	 * Item sizes and side margins in pixels; these defaults hold until setGalleryItemSize.
	 */
	private int itemWidth = 30;
	private int itemHeight = 30;
	private int spacing = 0;
	/**
	 * Index of the framed item; -1 frames nothing.
	 */
	private int pointTo = -1;
	private boolean pointerVisible = true;

	public TextureGalleryView(Context context) {
		this(context, null);
	}

	public TextureGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
		setHorizontalScrollBarEnabled(false);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		fill();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/** Sizes the items; with inDp set the sizes are dp, else pixels. */
	public void setGalleryItemSize(int width, int height, int spacing, boolean inDp) {
		float scale = inDp ? getResources().getDisplayMetrics().density : 1;
		// With inDp and density 2, a 30 dp item becomes 60 px.
		itemWidth = Math.round(width * scale);
		itemHeight = Math.round(height * scale);
		this.spacing = Math.round(spacing * scale);
		fill();
	}

	private void fill() {
		// Each fill starts from an empty row, so refilling never duplicates items; without an
		// adapter the row stays empty.
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			View item = adapter.getView(i, null, row);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			// Margins on both sides make the gap between two items twice the spacing.
			lp.setMargins(spacing, 0, spacing, 0);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setPointTo(index);
				}
			});
			row.addView(item, lp);
		}
	}

	/** Points at an item; its listener hears of it once the change has been laid out. */
	public void setPointTo(final int index) {
		pointTo = index;
		invalidate();
		post(new Runnable() {
			@Override
			public void run() {
				// An index out of range still moves the pointer value but never reaches the
				// listener.
				if (listener != null && adapter != null && index >= 0 && index < adapter.getCount()) {
					listener.onChanged((TextureRes) adapter.getItem(index), index);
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
		super.dispatchDraw(canvas);
		if (pointerVisible && pointTo >= 0 && pointTo < row.getChildCount()) {
			View item = row.getChildAt(pointTo);
			// Drawn after the children so the frame lies over the item image; the stroke is
			// centred on the item's edges.
			canvas.drawRect(item.getLeft(), item.getTop(), item.getRight(), item.getBottom(), pointerPaint);
		}
	}
}
