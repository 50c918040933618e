/*
 * Shows the video stickers active at the current time and lets the user move, scale, rotate or
 * resize the one under the finger. A touch-down picks the visible sticker under the point,
 * notifies the listener, and for a sticker showing a border takes its location state for the
 * current time; later move events change that state's matrix in place according to the sticker's
 * touch type. selectedSticker, showState, touchDownPoint and sizeHandles carry gesture state from
 * ACTION_DOWN to the following ACTION_MOVE events, so moves act on whatever the last down
 * selected.
 */
package com.renravo.clipcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker.TouchType;
import mobi.alriro.lib.sticker.util.Vector2D;

public class DrawStickerView extends View {

	/**
	 * Stickers to draw and hit-test; setVideoStickerList replaces the reference and
	 * getVideoStickerList hands back that same list.
	 */
	private List<VideoSticker> stickers;

	/**
	 * Sticker picked by the last touch-down; it stays set after the finger lifts and is replaced
	 * only by another hit.
	 */
	private VideoSticker selectedSticker;

	/**
	 * Position of the previous touch event, not only the first: each move overwrites it, so
	 * translate and rotate work on the change since the last event.
	 */
	private PointF touchDownPoint;

	/**
	 * Playback time compared with each sticker's start and end; a sticker is drawn and touchable
	 * only when this lies within its inclusive range.
	 */
	private long time;

	/**
	 * Location state of the selected sticker; its matrix maps sticker-local coordinates to view
	 * coordinates and the move handling edits it directly.
	 */
	private StickerShowState showState;

	private PointF spriteCenter;

	/**
	 * Ratio of distances from the centre for the latest rotate move, applied to the matrix on top
	 * of all earlier steps.
	 */
	private float scale = 1.0f;

	// corner points of the selected text sticker: top-left, top-right, bottom-right, bottom-left
	private float[] sizeHandles;

	private StickerListener listener;

	public DrawStickerView(Context context) {
		super(context);
		initLists();
	}

	private void initLists() {
		stickers = new ArrayList<VideoSticker>();
		touchDownPoint = new PointF();
		rotateOrigin = new PointF();

		sizeHandles = new float[8];
	}

	/**
	 * Maps the centre of the sticker's width-by-height box through the current matrix, giving its
	 * on-screen centre after translation, scale and rotation; null when nothing is selected or no
	 * state is held.
	 */
	private PointF getSpriteCenter() {
		if (showState == null || selectedSticker == null)
			return null;
		RectF dst = new RectF(0.0f, 0.0f, selectedSticker.getWidth(),
				selectedSticker.getHeight());
		float[] srcF = new float[2];
		srcF[0] = dst.centerX();
		srcF[1] = dst.centerY();
		showState.matrix.mapPoints(srcF);
		return new PointF(srcF[0], srcF[1]);
	}

	/**
	 * For animated text stickers returns the four corners of the box grown by the offset on every
	 * side, mapped to the screen in sizeHandles order; other stickers give null. E.g. width 100,
	 * height 40, offset 5 gives local corners (-5,-5), (105,-5), (105,45), (-5,45) before mapping.
	 */
	private float[] getStickerLocation() {
		if (selectedSticker instanceof AnimTextSticker) {
			AnimTextSticker s = (AnimTextSticker) selectedSticker;

			float[] srcF = new float[8];
			float offset = s.getOffset();
			float w = s.getWidth();
			float h = s.getHeight();

			srcF[0] = -offset;
			srcF[1] = -offset;
			srcF[2] = w + offset;
			srcF[3] = -offset;
			srcF[4] = w + offset;
			srcF[5] = h + offset;
			srcF[6] = -offset;
			srcF[7] = h + offset;
			showState.matrix.mapPoints(srcF);
			return srcF;
		} else
			return null;
	}

	public List<VideoSticker> getVideoStickerList() {
		return stickers;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (VideoSticker sticker : stickers) {
			if (sticker.getStartTime() <= time
					&& time <= sticker.getEndTime()) {
				sticker.draw(canvas, time);
			}
		}

	}

	private PointF rotateOrigin;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Every touch-down reports a blank touch before hit testing, so the listener gets
			// onBlankTouch even when a sticker is then hit.
			if (listener != null)
				listener.onBlankTouch();
			for (VideoSticker sticker : stickers) {
				if (sticker.getStartTime() <= time
						&& time <= sticker.getEndTime()) {
					if (sticker.contains(event.getX(), event.getY(), time)) {
						selectedSticker = sticker;
						// A sticker without a border is only reported as selected; the loop goes
						// on, so a later hit in the list can replace the selection.
						if (!selectedSticker.isShowBorder()) {
							if (listener != null) {
								listener.selectSticker(selectedSticker);
								invalidate();
							}
							continue;
						}
						showState = sticker.getPreviousStickerLocation(time);

						StickerShowState lastState = selectedSticker
								.getLastStickerLocation();
						// The matrix is reset to the sticker's show matrix for this time only
						// while the sticker has not been moved and the previous state is a
						// different object from the last state; once setChangeLocation(true) has
						// run, later touches keep the edited matrix.
						if (!selectedSticker.isChangeLocation()
								&& lastState != showState)
							showState.matrix = sticker.getShowMatrix(time);
						touchDownPoint.x = event.getX();
						touchDownPoint.y = event.getY();
						selectedSticker.setChangeLocation(true);
						// ROTATE fixes the centre at touch-down and SIZE captures the current
						// corners so later moves measure against them; EDIT and ANGLE do nothing
						// here.
						if (selectedSticker.getTouchType() == TouchType.ROTATE) {
							spriteCenter = getSpriteCenter();
							if (spriteCenter != null && rotateOrigin != null)
								rotateOrigin.set(spriteCenter);
						} else if (selectedSticker.getTouchType() == TouchType.EDIT) {
						} else if (selectedSticker.getTouchType() == TouchType.SIZE) {
							sizeHandles = getStickerLocation();

						} else if (selectedSticker.getTouchType() == TouchType.ANGLE) {
						}
						// Consuming the down lets the view receive the following move events; when
						// no bordered sticker is hit the method returns false and the rest of that
						// gesture is not delivered here.
						return true;
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			float dx = event.getX() - touchDownPoint.x;
			float dy = event.getY() - touchDownPoint.y;
			if (selectedSticker != null && showState != null) {
				spriteCenter = getSpriteCenter();

				// Rotate mode both scales and rotates about the current centre. E.g. centre
				// (100,100), previous point (150,100), new point (200,100): distances 50 then 100
				// give scale 2, and both vectors point the same way so the angle is 0.
				if (selectedSticker.getTouchType() == TouchType.ROTATE) {
					float lengthBefore = distance(spriteCenter, touchDownPoint);
					float lengthAfter = distance(
							spriteCenter,
							new PointF(event.getX(), event.getY()));
					scale = lengthAfter / lengthBefore;
					Vector2D vector1 = new Vector2D(spriteCenter.x, spriteCenter.y);
					Vector2D vector2 = new Vector2D(
							touchDownPoint.x, touchDownPoint.y);
					vector2.subtract(vector1);
					Vector2D vector3 = new Vector2D(
							event.getX(), event.getY());
					vector3.subtract(vector1);
					float angle = 0;
					angle = (float) Math.toDegrees(vector3.angleTo(vector2));
					showState.matrix.postScale(scale, scale, spriteCenter.x,
							spriteCenter.y);
					showState.matrix.postRotate(angle, spriteCenter.x,
							spriteCenter.y);

				} else if (selectedSticker.getTouchType() == TouchType.EDIT) {
				} else if (selectedSticker.getTouchType() == TouchType.SIZE) {
					// Resizing leaves the matrix alone: width becomes the touch point's distance
					// to the left edge line (corner 0 to corner 3) and height its distance to the
					// top edge line (corner 0 to corner 1), both cut to int. The corners are those
					// captured at touch-down, so the edges stay put during the drag.
					if (selectedSticker instanceof AnimTextSticker) {
						AnimTextSticker sticker = (AnimTextSticker) selectedSticker;
						float scale1 = 1;
						float scale2 = 1;
						PointF p1 = new PointF(sizeHandles[0], sizeHandles[1]);
						PointF p2 = new PointF(sizeHandles[2], sizeHandles[3]);
						PointF p3 = new PointF(sizeHandles[6], sizeHandles[7]);
						PointF tp = projectPoint(p1, p2, touchDownPoint);
						scale1 = distance(touchDownPoint, tp);
						tp = projectPoint(p1, p3, touchDownPoint);
						scale2 = distance(touchDownPoint, tp);
						sticker.setWidth((int) scale2);
						sticker.setHeight((int) scale1);
					}
				} else if (selectedSticker.getTouchType() == TouchType.ANGLE) {
				} else {
					// Any other touch type drags the sticker by the movement since the previous
					// event.
					showState.matrix.postTranslate(dx, dy);
				}
			}

			touchDownPoint.x = event.getX();
			touchDownPoint.y = event.getY();
			invalidate();
			return true;
		}
		return false;
	}

	public void setVideoStickerList(List<VideoSticker> stickers) {
		this.stickers = stickers;
	}

	public DrawStickerView(Context context, AttributeSet a) {
		super(context, a);
		initLists();
	}

	/**
	 * selectSticker is called for each hit sticker drawn without a border; onBlankTouch on every
	 * touch-down before hit testing.
	 */
	public interface StickerListener {
		public void selectSticker(VideoSticker stiker);

		public void onBlankTouch();
	}

	public void setListener(StickerListener listener) {
		this.listener = listener;
	}

	private float distance(PointF p1, PointF p2) {
		return (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x)
				+ (p2.y - p1.y) * (p2.y - p1.y));
	}

	// projects currPoint onto the line through p0 and p1
	private PointF projectPoint(PointF p0, PointF p1, PointF currPoint) {
		// k is the dot product of the point's offset from p0 with the axis, divided by the squared
		// axis length. E.g. p0 (0,0), p1 (10,0), point (4,3): axis (-10,0), offset (4,3), k =
		// -40/100 = -0.4, result (4,0). If p0 equals p1 the float division is 0/0, giving NaN
		// rather than an exception.
		float vectorXAxis = p0.x - p1.x;
		float vectorYAxis = p0.y - p1.y;

		float vectorMouseToP0X = currPoint.x - p0.x;
		float vectorMouseToP0Y = currPoint.y - p0.y;

		float axisLenth = vectorXAxis * vectorXAxis + vectorYAxis * vectorYAxis;
		float k = (vectorXAxis * vectorMouseToP0X + vectorYAxis
				* vectorMouseToP0Y)
				/ axisLenth;

		PointF tp = new PointF();
		tp.x = p0.x + k * vectorXAxis;
		tp.y = p0.y + k * vectorYAxis;
		return tp;
	}
}
