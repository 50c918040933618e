/*
 * FrameLayout that, after every layout pass, posts a task resizing itself to the full screen width
 * and height reported by DisplayUtil.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class FullScreenFrameLayout extends FrameLayout {

	private Handler handler = new Handler();
	private Context context;

	public FullScreenFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public FullScreenFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FullScreenFrameLayout(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Posting defers setLayoutParams until the current layout pass has returned, instead of
		// changing parameters during onLayout.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Inside this subclass, LayoutParams resolves to FrameLayout.LayoutParams.
				LayoutParams lp = new LayoutParams(DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context));
				FullScreenFrameLayout.this.setLayoutParams(lp);
			}
		});
	}
}
