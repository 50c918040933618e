package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.alriro.lib.instatextview.edit.EditTextView;
import mobi.alriro.lib.instatextview.edit.FoodEditTextView;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * Shows the finished text over its area and holds the settings shared by the text editors: the
 * list of typefaces, the event logger and how the editor's buttons look.
 */
public class InstaTextView extends FrameLayout {

	/** Receives the editors' usage events. */
	public interface FlurryAgentListener {
		void logEvent(String event, Map<String, String> params);
	}

	/**
	 * Static, so one logger is shared by every view and editor.
	 */
	public static FlurryAgentListener flurryAgentListener;

	/**
	 * Static settings, shared by every InstaTextView and the editors that read them.
	 */
	private static List<android.graphics.Typeface> tfList = new ArrayList<>();
	private static boolean editButtonClickEffect = true;
	private static int editSelectRectVisibility = View.VISIBLE;

	private TextDrawer textDrawer;

	public InstaTextView(Context context) {
		super(context);
		// FrameLayout skips onDraw by default. Without this the text would never be drawn.
		setWillNotDraw(false);
	}

	public InstaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public static List<android.graphics.Typeface> getTfList() {
		return tfList;
	}

	public static void setTfList(List<android.graphics.Typeface> list) {
		tfList = list;
	}

	public static boolean isEditButtonClickEffect() {
		return editButtonClickEffect;
	}

	public static int getEditSelectRectVisibility() {
		return editSelectRectVisibility;
	}

	/** Takes the edited text over; an empty text shows nothing. */
	public void finishEditText(TextDrawer drawer) {
		textDrawer = drawer;
		invalidate();
	}

	/** Hides the editors. */
	public void callFinishEditText() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof EditTextView || child instanceof FoodEditTextView) {
				// INVISIBLE hides the editors but keeps their space in the layout.
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	/** Drops a text that was left empty. */
	public void cancelEdit() {
		// Text of only spaces counts as empty and is dropped. Any other text stays shown.
		if (textDrawer != null && textDrawer.getText().trim().length() == 0) {
			textDrawer = null;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (textDrawer != null && textDrawer.getText().length() > 0) {
			Rect rect = textDrawer.getTextContentRect();
			// The text is centred: a view 1080 wide and text 400 wide give x 340. Text wider than
			// the view starts at a negative x.
			textDrawer.drawInCanvas(canvas, (getWidth() - rect.width()) / 2, (getHeight() - rect.height()) / 2);
		}
	}
}
