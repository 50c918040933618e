/*
 * The base for per-character text animations. It holds the CharAnim list, the view size and the
 * start and end times that each CharAnim reads back while drawing. Subclasses give the start and
 * default states and add animators to each character. initAnimText and setDuration both rebuild,
 * so characters must be added before either call. Rebuilding visits the characters in index order:
 * it sets the start state, then builds the start animators, then the end animators.
 */
package mobi.alriro.animtext;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimText {
	protected float width;
	protected float height;
	protected List<CharAnim> charAnimList;
	protected long startTime;
	protected long endTime;
	protected boolean isClip;

	/**
	 * The animation length in milliseconds that subclasses read when they build animators. Change
	 * it through setDuration so the animators are rebuilt.
	 */
	public long time = 1000;

	/**
	 * The default suggestion. BorderChaseAnimText overrides it to depend on the number of
	 * characters.
	 */
	public long getSuggestedTime() {
		return 3000;
	}

	public AnimText() {
		charAnimList = new ArrayList<>();
	}

	public void addCharAnim(CharAnim charAnim) {
		charAnimList.add(charAnim);
	}

	public void clearCharAnim() {
		charAnimList.clear();
	}

	/** 获取某个字符 */
	public CharAnim getCharAnimFromIndex(int i) {
		// An index at or past the end returns null. A negative index throws from List.get.
		if (i < charAnimList.size()) {
			return charAnimList.get(i);
		} else {
			return null;
		}
	}

	/** 获取字符数 */
	public int getCharSize() {
		return charAnimList.size();
	}

	public long getEndTime() {
		return endTime;
	}

	/** 设置字符的默认状态 */
	protected abstract void iniDefaultCharAnimState(CharAnim charAnim);

	/** 设置字符的开始状态 */
	protected abstract void iniStartCharAnimState(CharAnim charAnim);

	/** 这个文字动画是否是裁剪事件 */
	protected abstract boolean isClipAnimText();

	/** 构造结束动画 */
	protected abstract void onBuilderEndAnimation(CharAnim charAnim, int index);

	/** 构造开始动画 */
	protected abstract void onBuilderStartAnimation(CharAnim charAnim, int index);

	public float getHeight() {
		return height;
	}

	public abstract long getStartAnimDuration();

	public long getStartTime() {
		return startTime;
	}

	public float getWidth() {
		return width;
	}

	public void initAnimText(float widthTextView, float heightTextView) {
		width = widthTextView;
		height = heightTextView;
		reBuilderAnimation();
	}

	public boolean isClip() {
		return isClip;
	}

	/**
	 * Characters draw in list order, so a later character paints over an earlier one where they
	 * overlap.
	 */
	public void onDraw(Canvas canvas, long currentTime) {
		for (CharAnim charAnim : charAnimList) {
			charAnim.onDraw(canvas, currentTime);
		}
	}

	public void reBuilderAnimation() {
		// Reset from the subclass on every rebuild, which overwrites any value given to setClip.
		isClip = isClipAnimText();
		for (int i = 0; i < getCharSize(); i++) {
			CharAnim charAnim = getCharAnimFromIndex(i);
			iniStartCharAnimState(charAnim);
			onBuilderStartAnimation(charAnim, i);
			onBuilderEndAnimation(charAnim, i);
		}
	}

	public void setClip(boolean isClip) {
		this.isClip = isClip;
	}

	public void setDuration(long time) {
		this.time = time;
		reBuilderAnimation();
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setWidth(float width) {
		this.width = width;
	}

}
