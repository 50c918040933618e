package mobi.alriro.lib.instatextview.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full screen activity the window does not resize for the soft keyboard. This shrinks the
 * content view to the visible area whenever that area changes, so fields stay above the keyboard.
 */
public class AndroidBug5497Workaround {

	/**
	 * Call this after setContentView, because it takes the content's first child. The listener it
	 * registers keeps the instance alive.
	 */
	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private final View childOfContent;
	private final FrameLayout.LayoutParams params;
	private int usableHeightPrevious;

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		childOfContent = content.getChildAt(0);
		// The child must sit in a FrameLayout. Its params are edited in place, and requestLayout
		// applies them.
		params = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
	}

	private void possiblyResizeChildOfContent() {
		Rect visible = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(visible);
		int usableHeightNow = visible.bottom - visible.top;
		// The resize is skipped when nothing changed, so the requestLayout below does not set off
		// another resize on every layout pass.
		if (usableHeightNow != usableHeightPrevious) {
			int fullHeight = childOfContent.getRootView().getHeight();
			int keyboard = fullHeight - usableHeightNow;
			// A change of more than a quarter of the screen is the keyboard opening or closing.
			if (keyboard > fullHeight / 4) {
				// With a screen 2000 high and 1200 visible, the keyboard takes 800, which is more
				// than 500, so the child becomes 1200 high.
				params.height = fullHeight - keyboard;
			} else {
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			}
			childOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
