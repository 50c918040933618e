/*
 * Lets the user edit text while a TextDrawer draws it: onDraw never calls the EditText's own
 * drawing, so only the drawer's rendering and a caret appear. Each edit passes through the
 * TextWatcher into the drawer, and the style setters forward to the drawer. A Runnable that
 * reposts itself every 500 ms toggles the caret; setShowCaretFlag starts it and dispose stops it.
 */
package mobi.alriro.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import mobi.alriro.lib.instatextview.text.Imager;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * Text entry that shows what is typed through a TextDrawer, centred in the view, with a blinking
 * caret after the last character while the caret flag is on.
 */
public class TextFixedView extends EditText {

	private TextDrawer textDrawer;
	private boolean showCaretFlag = false;
	private boolean caretOn = true;
	private final Paint caretPaint = new Paint();
	/**
	 * Keeps running until removeCallbacks, since each run schedules the next, and each toggle
	 * redraws the view.
	 */
	private final Runnable blink = new Runnable() {
		@Override
		public void run() {
			caretOn = !caretOn;
			invalidate();
			postDelayed(this, 500);
		}
	};

	public TextFixedView(Context context) {
		super(context);
		init();
	}

	public TextFixedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackground(null);
		// The platform cursor is hidden because onDraw draws its own caret.
		setCursorVisible(false);
		caretPaint.setColor(Color.WHITE);
		caretPaint.setStrokeWidth(3);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (textDrawer != null) {
					textDrawer.setText(s.toString());
					invalidate();
				}
			}
		});
	}

	public TextDrawer getTextDrawer() {
		return textDrawer;
	}

	public void setTextDrawer(TextDrawer textDrawer) {
		// Cleared first so that the setText below does not pass the loaded text back into a drawer
		// through the watcher.
		this.textDrawer = null;
		if (textDrawer != null) {
			setText(textDrawer.getText());
			setSelection(length());
		}
		this.textDrawer = textDrawer;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (textDrawer == null) {
			return;
		}
		Rect text = textDrawer.getTextContentRect();
		// Centres the text content; e.g. a 400 px wide view and 300 px wide text give x = 50.
		int x = (getWidth() - text.width()) / 2;
		int y = (getHeight() - text.height()) / 2;
		textDrawer.drawInCanvas(canvas, x, y);
		if (showCaretFlag && caretOn) {
			Paint.FontMetrics fm = textDrawer.getPaint().getFontMetrics();
			Rect[] rects = textDrawer.getDrawTextRects();
			float cx = x + text.width() / 2f;
			// With no text lines the caret sits at the middle; ascent is negative, so the baseline
			// lies below y.
			float baseline = y - fm.ascent;
			if (rects.length > 0) {
				Rect last = rects[rects.length - 1];
				Rect bounds = textDrawer.getBoundsTextRects()[rects.length - 1];
				cx = x + last.right + 4;
				// Shifts the baseline by the gap between the last drawn rect's top and its bounds
				// rect's top, and puts the caret 4 px right of that last line.
				baseline = y + last.top - bounds.top;
			}
			canvas.drawLine(cx, baseline + fm.ascent, cx, baseline + fm.descent, caretPaint);
		}
	}

	public boolean isShowCaretFlag() {
		return showCaretFlag;
	}

	public void setShowCaretFlag(boolean showCaretFlag) {
		this.showCaretFlag = showCaretFlag;
		// Removing first keeps repeated calls from running two blink loops at once; caretOn = true
		// shows the caret straight away.
		removeCallbacks(blink);
		caretOn = true;
		if (showCaretFlag) {
			postDelayed(blink, 500);
		}
		invalidate();
	}

	public void setPaintShadowLayer(TextDrawer.SHADOWALIGN align) {
		if (textDrawer != null) {
			textDrawer.setPaintShadowLayer(align);
			invalidate();
		}
	}

	public void setTextAlign(TextDrawer.TEXTALIGN align) {
		if (textDrawer != null) {
			textDrawer.setTextAlign(align);
			invalidate();
		}
	}

	public void setBgImage(Imager stretch, Imager left, Imager top, Imager right, Imager bottom) {
		if (textDrawer != null) {
			textDrawer.setImagerDrawable(stretch, left, top, right, bottom);
		}
	}

	public void cleanBgImage() {
		if (textDrawer != null) {
			textDrawer.cleanImagerDrawable();
		}
	}

	public void setBgAlpha(int alpha) {
		if (textDrawer != null) {
			textDrawer.setBgAlpha(alpha);
		}
	}

	public void setTextAlpha(int alpha) {
		if (textDrawer != null) {
			textDrawer.setTextAlpha(alpha);
			invalidate();
		}
	}

	@Override
	public void setTextColor(int color) {
		if (textDrawer != null) {
			textDrawer.setTextColor(color);
			invalidate();
		}
	}

	public void setShaderBitmap(Bitmap bitmap) {
		if (textDrawer != null) {
			textDrawer.setShaderBitmap(bitmap);
			invalidate();
		}
	}

	public void setTextTypeface(Typeface typeface) {
		if (textDrawer != null) {
			textDrawer.setTypeface(typeface);
			invalidate();
		}
	}

	/** Starts the caret again after dispose. */
	public void loadImage() {
		setShowCaretFlag(showCaretFlag);
	}

	/** Stops the caret while the editor is hidden. */
	public void dispose() {
		removeCallbacks(blink);
	}
}
