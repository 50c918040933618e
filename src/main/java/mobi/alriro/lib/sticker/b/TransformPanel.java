/*
 * Holds one sprite at a time and turns touches into changes of that sprite's matrix. A press picks
 * a mode from where it lands, each move applies either a translation or a scale and turn about the
 * sprite's centre, and lifting or cancelling ends the gesture. Button hits are tested against the
 * sprite's mapped corners, so they follow the sprite however it is turned or scaled. draw paints
 * only the frame and buttons; the sprite's own drawing is separate.
 */
package mobi.alriro.lib.sticker.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import mobi.alriro.lib.sticker.a.StickerSprite;
import mobi.alriro.lib.sticker.util.Vector2D;

/**
 * The frame around the selected sticker, with three buttons on its corners: edit (left top),
 * copy (right top) and transform (right bottom). Dragging the sticker moves it; dragging the
 * transform button turns and scales it about its centre.
 */
public class TransformPanel {
	/**
	 * Gesture modes, chosen on each press and kept until the finger lifts.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int TRANSFORM = 2;

	private final Context mContext;
	private StickerSprite sprite;
	public boolean isVisible;
	/**
	 * Radius of the corner buttons, 12 dp: at density 2 that is 24 px, used both to draw and to
	 * hit-test them.
	 */
	private final float buttonRadius;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mode = NONE;
	private float lastX;
	private float lastY;

	public TransformPanel(Context context) {
		mContext = context;
		buttonRadius = 12 * context.getResources().getDisplayMetrics().density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
		framePaint.setColor(Color.WHITE);
		buttonPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
	}

	public Context getmContext() {
		return mContext;
	}

	public StickerSprite getSprite() {
		return sprite;
	}

	public void setStickerRenderable(StickerSprite sprite) {
		this.sprite = sprite;
	}

	/**
	 * Hit test by squared distance to the given entry of corners() (0 left top, 1 right top, 2
	 * right bottom). With a 24 px radius, a point 20 px across and 10 px down is 400 + 100 = 500 ≤
	 * 576, a hit. There is never a hit while the panel is hidden or holds no sprite.
	 */
	private boolean onCorner(int corner, int x, int y) {
		if (sprite == null || !isVisible) {
			return false;
		}
		float[] c = sprite.corners();
		float dx = x - c[corner * 2];
		float dy = y - c[corner * 2 + 1];
		return dx * dx + dy * dy <= buttonRadius * buttonRadius;
	}

	public boolean isEditButtonClicked(int x, int y) {
		return onCorner(0, x, y);
	}

	public boolean isCopyButtonClicked(int x, int y) {
		return onCorner(1, x, y);
	}

	public boolean isTransformButtonClicked(int x, int y) {
		return onCorner(2, x, y);
	}

	/**
	 * Returns true for every event once a sprite is set, so the panel keeps the whole gesture. The
	 * transform button is tested before the sprite body because it sits on the sprite's own
	 * corner.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (sprite == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (isTransformButtonClicked((int) x, (int) y)) {
					mode = TRANSFORM;
				} else if (sprite.a(x, y) && !sprite.a().getisNoDrag()) {
					mode = DRAG;
				} else {
					mode = NONE;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					// lastX and lastY were stored on the previous event, the press included, so
					// each move adds only the step since then.
					sprite.matrix.postTranslate(x - lastX, y - lastY);
				} else if (mode == TRANSFORM) {
					// Centre of the sprite in scene coordinates. Example: with the centre at (100,
					// 100), a finger going from (150, 100) to (200, 100) gives lengths 50 and 100,
					// so a scale of 2 and no turn.
					float[] center = {sprite.width / 2f, sprite.height / 2f};
					sprite.matrix.mapPoints(center);
					Vector2D before = new Vector2D(lastX, lastY).subtract(new Vector2D(center[0], center[1]));
					Vector2D now = new Vector2D(x, y).subtract(new Vector2D(center[0], center[1]));
					float lengthBefore = (float) Math.hypot(before.x, before.y);
					// A previous point exactly on the centre would divide by zero, so scaling is
					// skipped then.
					if (lengthBefore > 0) {
						float scale = (float) Math.hypot(now.x, now.y) / lengthBefore;
						sprite.matrix.postScale(scale, scale, center[0], center[1]);
					}
					sprite.matrix.postRotate((float) Math.toDegrees(now.angleTo(before)), center[0], center[1]);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				break;
		}
		// Stored after every handled event, down and up included.
		lastX = x;
		lastY = y;
		return true;
	}

	public void draw(Canvas canvas) {
		if (!isVisible || sprite == null) {
			return;
		}
		float[] c = sprite.corners();
		Path frame = new Path();
		frame.moveTo(c[0], c[1]);
		frame.lineTo(c[2], c[3]);
		frame.lineTo(c[4], c[5]);
		frame.lineTo(c[6], c[7]);
		frame.close();
		canvas.drawPath(frame, framePaint);
		// Buttons go on the first three corners only; the left bottom corner has none.
		for (int i = 0; i < 3; i++) {
			canvas.drawCircle(c[i * 2], c[i * 2 + 1], buttonRadius, buttonPaint);
		}
	}
}
