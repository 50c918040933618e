package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * The whole text is tilted in 3D. A single translateZ value animates from 0 to 80 dp over time,
 * and onDraw projects it through a Camera rotated 75° about the X axis. camera and matrix are only
 * created in iniStartCharAnimState, so onDraw needs a rebuild over at least one character first.
 */
public class Camera3DAnimText extends AnimText {
	
	private float translateZ = 0.0f;
	/** 构造结束动画 */
	protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

	}

	protected void iniStartCharAnimState(CharAnim charAnim) {

		matrix = new Matrix();
		camera = new Camera();
	}

	protected void iniDefaultCharAnimState(CharAnim charAnim) {

	}

	/** 构造开始动画 */
	protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
		// ObjectAnimator finds getTranslateZ and setTranslateZ by the property name and targets
		// this object. Each character's animator drives the same shared value.
		ValueAnimator translate1 = ObjectAnimator.ofFloat(this, "translateZ", 0, DisplayUtil.dip2px(AppContextHolder.appContext, 80));
		translate1.setDuration(time);
		charAnim.addStartAnim(translate1);
		charAnim.setStartAnimDuration(time);
	}

	protected boolean isClipAnimText() {
		return false;
	}

	@Override
	public long getStartAnimDuration() {
		return time;
	}

	public float getTranslateZ() {
		return translateZ;
	}

	public void setTranslateZ(float translateZ) {
		this.translateZ = translateZ;
	}

	private Camera camera;

	private Matrix matrix;

	@Override
	public void onDraw(Canvas canvas , long currentTime)  {
		matrix.reset();
		camera.save();
		camera.rotateX(75);
		camera.translate(0, this.getTranslateZ(), this.getTranslateZ()/6);
		camera.getMatrix(matrix);
		camera.restore();
		// The bottom centre is moved to the origin before the camera transform and moved back
		// after it. With width 200 and height 50, the point (100, 50) maps to (0, 0) first.
		matrix.preTranslate(-getWidth()/2, -getHeight());
		matrix.postTranslate(getWidth()/2, getHeight());
		// The transform stays on the canvas for all the characters drawn after it.
		canvas.concat(matrix);
		super.onDraw(canvas , currentTime);
	}
}
