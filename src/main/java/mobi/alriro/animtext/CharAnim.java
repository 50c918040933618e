package mobi.alriro.animtext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * The drawing state of one character: position, offsets, size, colour, alpha, skew, blur, shadow
 * and border. It also holds start and end ValueAnimator lists that change this state through its
 * setters. On each draw, onDraw places the current time inside the owning AnimText's start and end
 * window. It seeks the animators for that phase with setCurrentPlayTime instead of letting them
 * run on their own clock, and then draws the glyph. In border mode an outline is drawn first with
 * a stroke paint, and the filled glyph is drawn over it.
 */
public class CharAnim {
	private Paint paint;
	/**
	 * The stroke paint for the outline, used only when isUseBorder is true. When the border is on,
	 * it also carries the shadow.
	 */
	private Paint sideTracesPaint;
	private CharSequence aChar;
	private float x;
	private float y;
	private float offsetx;
	private float offsety;
	private float size;
	private int color;
	private String colorGradual;
	private int alpha;
	private float offsetSize;

	// 预处理动画
	private List<ValueAnimator> startAnimators;
	// 预处理动画持续时间
	private long startAnimDuration;
	// 后处理动画
	private List<ValueAnimator> endAnimators;
	// 后处理动画持续时间
	private long endAnimDuration;
	// 是否由预处理动画无限制循环
	private boolean foreverLoopAnim;
	private Typeface typeface;

	private float skew;
	private float blurRadius;

	/**
	 * Both start as opaque white.
	 */
	private int shadowColor = 0xffffffff;
	private int borderColor = 0xffffffff;
	private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;

	
	private float scaleX = 1.0f;
	private boolean isUseBorder = false;

	private AnimText animText;
	
	/**
	 * The outline stroke width, 2 dp converted to pixels. A quarter of it, after integer division,
	 * also shifts the outline left and down. For example, 4 px gives a 1 px shift.
	 */
	private final int sideTracesWidthPX ;
	
	private Context context = AppContextHolder.appContext;

	/**
	 * The shadow radius lives inside the paint, so the shadow layer is applied again at once.
	 */
	public void setRadiusShadow(float radiusShadow) {
		this.radiusShadow = radiusShadow;
		setPaintShadowLayer(shadowAlign);
	}

	private float radiusShadow; 
	private int dxShadow; 
	private int dyShadow; 

	public CharAnim(CharSequence aChar, AnimText animText) {
		this.aChar = aChar;
		paint = new Paint();
		paint.setAntiAlias(true);

		startAnimators = new ArrayList<ValueAnimator>();
		endAnimators = new ArrayList<ValueAnimator>();

		this.animText = animText;
		// The shadow radius and offsets are converted from dp once, when the object is built.
		radiusShadow = DisplayUtil.dip2px(AppContextHolder.appContext, 2);
		dxShadow = DisplayUtil.dip2px(AppContextHolder.appContext, 1.5f); 
		dyShadow = DisplayUtil.dip2px(AppContextHolder.appContext, 1.5f); ;
		
		
		sideTracesWidthPX = DisplayUtil.dip2px(AppContextHolder.appContext , 2);
		
		sideTracesPaint = new Paint();
		sideTracesPaint.setFakeBoldText(true);
		sideTracesPaint.setAntiAlias(true);
		// 设置画笔绘制样式
		sideTracesPaint.setStyle(Paint.Style.STROKE);
		// 设置外框的颜色
		sideTracesPaint.setColor(0xFF000000);
		// 设置外框的宽度
		sideTracesPaint.setStrokeWidth(sideTracesWidthPX);
	}

	/**
	 * 参加后处理动画
	 */
	public void addEndAnim(ValueAnimator animator) {
		endAnimators.add(animator);
	}

	/**
	 * 参加预处理动画
	 */
	public void addStartAnim(ValueAnimator animator) {
		startAnimators.add(animator);
	}

	public int getAlpha() {
		return alpha;
	}

	public float getBlurRadius() {
		return blurRadius;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getColor() {
		return color;
	}

	public String getColorGradual() {
		return colorGradual;
	}

	public long getEndAnimDuration() {
		return endAnimDuration;
	}

	public float getOffsetSize() {
		return offsetSize;
	}

	public float getOffsetx() {
		return offsetx;
	}

	public float getOffsety() {
		return offsety;
	}

	public float getRadiusShadow() {
		return radiusShadow;
	}

	private float rotate;

	public float getRotate() {
		return rotate;
	}

	private float scaleSize;

	public float getScaleSize() {
		return scaleSize;
	}

	public float getScaleX() {
		return scaleX;
	}

	public TextDrawer.SHADOWALIGN getShadowAlign() {
		return shadowAlign;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public float getSize() {
		return size;
	}

	public float getSkew() {
		return skew;
	}

	public long getStartAnimDuration() {
		return startAnimDuration;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public CharSequence getaChar() {
		return aChar;
	}

	public boolean isForeverLoopAnim() {
		return foreverLoopAnim;
	}
	public boolean isUseBorder() {
		return isUseBorder;
	}

	public void onDraw(Canvas canvas, long currentTime) {
		long triggerTime = animText.getStartTime();
		long endTime = animText.getEndTime();
		// animTime is the time since the text's start. deltaEndTime is the distance to the end,
		// made absolute, so 50 ms before or after the end both give 50.
		long animTime = currentTime - triggerTime;
		long deltaEndTime = endTime - currentTime;
		deltaEndTime = Math.abs(deltaEndTime);
		long timeLineTime = animText.getEndTime()-animText.getStartTime();
		long totalTime;
		// A looping character stays in its start phase for the whole start-to-end window. Any
		// other character stays in it only for startAnimDuration.
		if (foreverLoopAnim == true){
			totalTime= timeLineTime;
		}else{
			totalTime = startAnimDuration;
		}
		
		// After the start phase, a character farther than endAnimDuration from the end is reset to
		// its default state. Otherwise its end animators are seeked.
		if(startAnimators == null || animTime > totalTime) {
			if (startAnimators != null && deltaEndTime > endAnimDuration){
				animText.iniDefaultCharAnimState(this);
			}else if (endAnimators != null && deltaEndTime <= endAnimDuration){
				
				for (ValueAnimator animator : endAnimators) {
					// Example: end 5000, now 4800, endAnimDuration 500. deltaEndTime is 200, the
					// end phase is 300 ms in, and an animator delayed 100 is seeked to 200.
					long currentDuration = endAnimDuration - deltaEndTime;
					long itemStartDelay = animator.getStartDelay();
					long itemcurrentDuration = currentDuration - itemStartDelay;
					if (itemcurrentDuration < 0 ) {
						continue;
					}
					animator.setCurrentPlayTime(itemcurrentDuration);
				}
			}
		} else {
			boolean isDefault = true;
			for (ValueAnimator animator : startAnimators) {
				if (foreverLoopAnim == true) {
					
					// For looping characters, the time inside the current cycle is animTime modulo
					// startAnimDuration, minus the delay. startAnimDuration must not be 0, or the
					// long division throws ArithmeticException. Example: a cycle of 1900, a delay
					// of 1100 and a duration of 300 at animTime 5000 give 5000 - 3800 - 1100 =
					// 100.
					long itemStartDelay = animator.getStartDelay();
					long duration = animator.getDuration();
					long circleTime = startAnimDuration; 
					long loopCount = animTime / circleTime;
					long currentDuration = animTime -loopCount*circleTime;
					currentDuration = currentDuration - itemStartDelay;
					// An animator is skipped outside its own window, so it keeps the last value it
					// set.
					if (currentDuration < 0 || currentDuration > duration) {
						continue;
					}
					animator.setCurrentPlayTime(currentDuration);
				} else {
					long currentDuration = animTime - animator.getStartDelay();
					if (currentDuration < 0) {
						continue;
					}
					animator.setCurrentPlayTime(currentDuration);
				}
				isDefault = false;
			}
			// If no animator was seeked yet, because all delays are still pending or the list is
			// empty, the start pose is applied again.
			if (isDefault) {
				animText.iniStartCharAnimState(this);
			}
		}

		paint.setTextSkewX(skew);
		paint.setColor(color);
		// A parseable colour string overrides color. parseColor throws IllegalArgumentException
		// for text it cannot read.
		if (colorGradual != null) {
			paint.setColor(Color.parseColor(colorGradual));
		}
		paint.setTextSize(size + offsetSize);
		// This replaces the colour's own alpha. alpha starts at 0, so the character stays
		// invisible until something sets it.
		paint.setAlpha(alpha);
		paint.setTextScaleX(scaleX);
		// BlurMaskFilter rejects radii that are not positive, so blur is only built for blurRadius
		// > 0. The value is scaled by 10.
		if (blurRadius > 0) {
			try {
			paint.setMaskFilter(new BlurMaskFilter(blurRadius * 10, BlurMaskFilter.Blur.NORMAL));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			paint.setMaskFilter(null);
		}

		if (isUseBorder) {
			sideTracesPaint.setTextSize(size + offsetSize);
			sideTracesPaint.setColor(borderColor);
			sideTracesPaint.setAlpha(alpha);
			sideTracesPaint.setTextSkewX(skew);
			sideTracesPaint.setTextScaleX(scaleX);
			if (blurRadius > 0) {
				sideTracesPaint.setMaskFilter(new BlurMaskFilter(blurRadius * 10, BlurMaskFilter.Blur.NORMAL));
			} else {
				sideTracesPaint.setMaskFilter(null);
			}
			// The outline is drawn before the fill so the fill covers its inner half.
			canvas.drawText(aChar, 0, aChar.length(), x + offsetx - sideTracesWidthPX/4, y + offsety + sideTracesWidthPX/4, sideTracesPaint);
		}
		canvas.drawText(aChar, 0, aChar.length(), x + offsetx, y + offsety, paint);
		
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setBlurRadius(float blurRadius) {
		this.blurRadius = blurRadius;
	}

	public void setBorderColor(int borderColor) {
		// BorderChaseAnimText's animator calls this on every seek through the property name
		// "borderColor".
		Log.i("MyData", " charAnim setBorderColor "+borderColor);
		this.borderColor = borderColor;

	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setColorGradual(String colorGradual) {
		this.colorGradual = colorGradual;
	}

	public void setEndAnimDuration(long endAnimDuration) {
		this.endAnimDuration = endAnimDuration;
	}

	public void setForeverLoopAnim(boolean foreverLoopAnim) {
		this.foreverLoopAnim = foreverLoopAnim;
	}

	public void setOffsetSize(float offsetSize) {
		this.offsetSize = offsetSize;
	}

	public void setOffsetx(float offsetx) {
		this.offsetx = offsetx;
	}

	public void setOffsety(float offsety) {
		this.offsety = offsety;
	}

	/**
	 * The field keeps the given align, even null. A null is swapped for NONE before the switch,
	 * since a switch on a null enum throws. The shadow goes on the outline paint when the border
	 * is on, and otherwise on the main paint. The other paint's shadow is cleared, so only one of
	 * them casts it. Example: RIGHT_BOTTOM with dx = dy = 3 px puts the shadow 3 px right and 3 px
	 * down.
	 */
	public void setPaintShadowLayer(TextDrawer.SHADOWALIGN align) {
		shadowAlign = align;
		if(align==null){
			align = TextDrawer.SHADOWALIGN.NONE;
		}
		Paint tempPaint = paint;
		if (isUseBorder) {
			tempPaint = sideTracesPaint;
			paint.setShadowLayer(0, 0, 0, 0);
		} else {
			sideTracesPaint.setShadowLayer(0, 0, 0, 0);
		}
		switch (align) {
		case CENTER:
			tempPaint.setShadowLayer(radiusShadow, 0, 0, shadowColor);
			break;
		case LEFT:
			tempPaint.setShadowLayer(radiusShadow, -dxShadow, 0, shadowColor);
			break;
		case LEFT_TOP:
			tempPaint.setShadowLayer(radiusShadow, -dxShadow, -dyShadow, shadowColor);
			break;
		case LEFT_BOTTOM:
			tempPaint.setShadowLayer(radiusShadow, -dxShadow, dyShadow, shadowColor);
			break;
		case RIGHT:
			tempPaint.setShadowLayer(radiusShadow, dxShadow, 0, shadowColor);
			break;
		case RIGHT_TOP:
			tempPaint.setShadowLayer(radiusShadow, dxShadow, -dyShadow, shadowColor);
			break;
		case RIGHT_BOTTOM:
			tempPaint.setShadowLayer(radiusShadow, dxShadow, dyShadow, shadowColor);
			break;
		case TOP:
			tempPaint.setShadowLayer(radiusShadow, 0, -dyShadow, shadowColor);
			break;
		case BOTTOM:
			tempPaint.setShadowLayer(radiusShadow, 0, dyShadow, shadowColor);
			break;
		case NONE:
			tempPaint.setShadowLayer(0, 0, 0, 0);
			break;
		default:
			break;
		}
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public void setScaleSize(float scaleSize) {
		this.scaleSize = scaleSize;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	/**
	 * The colour is stored in the paint's shadow layer, so it is applied again.
	 */
	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		setPaintShadowLayer(shadowAlign);
	}

	public void setSize(float size) {
		this.size = size;
	}

	public void setSkew(float skew) {
		this.skew = skew;
	}

	public void setStartAnimDuration(long startAnimDuration) {
		this.startAnimDuration = startAnimDuration;
	}

	/**
	 * Both paints get the typeface so the outline follows the glyph. The shadow is applied again
	 * afterwards.
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		paint.setTypeface(this.typeface);
		sideTracesPaint.setTypeface(this.typeface);
		setPaintShadowLayer(shadowAlign);
	}

	public void setUseBorder(boolean isUseBorder) {
		this.isUseBorder = isUseBorder;
		// Moves the shadow to whichever paint now carries it.
		setPaintShadowLayer(shadowAlign);
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setaChar(CharSequence aChar) {
		this.aChar = aChar;
	}
}
