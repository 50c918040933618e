/*
 * Scroll view that tells a listener when scrolling reaches the bottom of its first child, and
 * reports any other scroll position as away from it.
 */
package com.renravo.clipcut.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollBottomScrollView extends ScrollView {

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface ScrollListener {
		public void srcllTop();

		public void srollToBottom();
	}

	private ScrollListener listener;

	public void setScrollListener(ScrollListener listener) {
		this.listener = listener;
	}

	private int bottomHitCount;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		View view = (View) getChildAt(0);
		// Bottom means visible height plus scroll offset equals the child's height; the counter
		// makes srollToBottom fire once per arrival, while srcllTop fires on every change
		// elsewhere.
		if (this.getHeight() + this.getScrollY() == view.getHeight()) {
			bottomHitCount++;
			if (bottomHitCount == 1 && listener != null) {
				listener.srollToBottom();
			}
		} else {
			bottomHitCount = 0;
			if (listener != null) {
				listener.srcllTop();
			}
		}

	}

	public void clearListener() {
		this.listener = null;
	}
}
