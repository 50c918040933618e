/*
 * Holds a text sticker's saved look and layout as plain fields: text, colors, font, size, gravity,
 * background, shadow, spacing and touch point. These sit on top of what TouchVideoStickerMemento
 * keeps. The class has no logic beyond getters and setters, and createVideoSticker only builds a
 * new sticker of the right class. Other code must apply the stored values to that sticker. Values
 * keep their field and constructor defaults until a setter changes them.
 */
package mobi.alriro.animtext.mementos;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;
import android.view.Gravity;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.SubtitleTextSticker;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.instatextview.text.TextDrawer;

public class AnimTextStickerMemento extends TouchVideoStickerMemento {



	/**
	 * Java serialization compares this number with the one in a stored stream, so changing it
	 * makes mementos saved earlier fail to load.
	 */
	private static final long serialVersionUID = -8454892519609356159L;

	/**
	 * Null until setAnimTextType is called; no default animation is chosen here.
	 */
	private AnimTextType animTextType;
	/**
	 * Set for a subtitle, which comes back as a SubtitleTextSticker.
	 */
	private boolean subtitle;
	private String charSequence;
	/**
	 * Text, shadow and border colors all start as opaque white until a setter changes them.
	 */
	private int textColor = Color.WHITE;
	private int colorpos;
	private int shadowColor = Color.WHITE;
	private int borderColor = Color.WHITE;
	private boolean useBorder;
	private String fontName;
	private int width = 0;
	private int height = 0;
	/**
	 * The touch point is kept as two floats rather than a PointF; getTouchPoint and setTouchPoint
	 * convert between the two forms.
	 */
	private float touchX, touchY;
	/**
	 * Both gravities are Android Gravity constants stored as separate ints, defaulting to centered
	 * on each axis.
	 */
	private int horTextGravity = Gravity.CENTER_HORIZONTAL;
	private int verTextGravity = Gravity.CENTER_VERTICAL;
	private boolean textBgFilling;
	/**
	 * The background fields are protected, so subclasses can read and write them without the
	 * setters.
	 */
	protected int bgColor;
	protected int bgAlpha;
	private TextDrawer.TEXTALIGN align;
	private StickerShowStateMemento stickerShowStateMemento;
	private TextDrawer.SHADOWALIGN shadowAlign;

	private String lineRectsJsonData;
	/**
	 * Both spacing offsets start at 0, and their setters store any int as given.
	 */
	private int lineSpaceOffset = 0;
	private int textSpaceOffset = 0;
	public int getLineSpaceOffset() {
		return lineSpaceOffset;
	}

	public void setLineSpaceOffset(int lineSpaceOffset) {
		this.lineSpaceOffset = lineSpaceOffset;
	}

	public int getTextSpaceOffset() {
		return textSpaceOffset;
	}

	public void setTextSpaceOffset(int textSpaceOffset) {
		this.textSpaceOffset = textSpaceOffset;
	}

	private float textSize;
	private float radiusShadow;

	/**
	 * After the superclass constructor runs, the background is reset to color 0, alpha 255 and
	 * rounding 0. Color 0 is transparent black as an ARGB int.
	 */
	public AnimTextStickerMemento() {
		super();
		bgColor = 0;
		bgAlpha = 255;
		bgRound = 0;
	}

	@Override
	public VideoSticker createVideoSticker() {
		// Reads AppContextHolder.appContext at call time, so it must be set before any memento is
		// turned back into a sticker. The sticker is built from that context alone, not from this
		// memento's fields.
		return subtitle ? new SubtitleTextSticker(AppContextHolder.appContext) : new AnimTextSticker(AppContextHolder.appContext);
	}

	public void setSubtitle(boolean subtitle) {
		this.subtitle = subtitle;
	}

	public AnimTextType getAnimTextType() {
		return animTextType;
	}

	public void setAnimTextType(AnimTextType animTextType) {
		this.animTextType = animTextType;
	}

	public PointF getTouchPoint() {
		// Returns a fresh PointF on each call, so changing the returned point leaves the stored
		// coordinates unchanged.
		return new PointF(touchX, touchY);
	}

	public void setTouchPoint(PointF point) {
		// point must not be null. Its x and y are copied, so later changes to point are not seen
		// here.
		touchX = point.x;
		touchY = point.y;
	}

	public String getCharSequence() {
		return charSequence;
	}

	public void setCharSequence(String charSequence) {
		this.charSequence = charSequence;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	public int getBorderColor() {
		// Each get and each set of the border color writes an info line under the log tag MyData.
		Log.i("MyData"," memento getBorderColor " + borderColor);
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		Log.i("MyData"," memento setBorderColor " + borderColor);
		this.borderColor = borderColor;
	}

	public boolean isUseBorder() {
		return useBorder;
	}

	public void setUseBorder(boolean useBorder) {
		this.useBorder = useBorder;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHorTextGravity() {
		return horTextGravity;
	}

	public void setHorTextGravity(int horTextGravity) {
		this.horTextGravity = horTextGravity;
	}

	public int getVerTextGravity() {
		return verTextGravity;
	}

	public void setVerTextGravity(int verTextGravity) {
		this.verTextGravity = verTextGravity;
	}

	public boolean isTextBgFilling() {
		return textBgFilling;
	}

	public void setTextBgFilling(boolean textBgFilling) {
		this.textBgFilling = textBgFilling;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getBgAlpha() {
		return bgAlpha;
	}

	public void setBgAlpha(int bgAlpha) {
		this.bgAlpha = bgAlpha;
	}

	public int getBgRound() {
		return bgRound;
	}

	public void setBgRound(int bgRound) {
		this.bgRound = bgRound;
	}

	/**
	 * Declared after its accessors, but like the other background fields it is reset to 0 in the
	 * constructor.
	 */
	protected int bgRound;

	public TextDrawer.TEXTALIGN getAlign() {
		return align;
	}

	public void setAlign(TextDrawer.TEXTALIGN align) {
		this.align = align;
	}

	public StickerShowStateMemento getStickerShowStateMemento() {
		return stickerShowStateMemento;
	}

	public void setStickerShowStateMemento(StickerShowStateMemento stickerShowStateMemento) {
		this.stickerShowStateMemento = stickerShowStateMemento;
	}

	public TextDrawer.SHADOWALIGN getShadowAlign() {
		return shadowAlign;
	}

	public void setShadowAlign(TextDrawer.SHADOWALIGN shadowAlign) {
		this.shadowAlign = shadowAlign;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRadiusShadow() {
		return radiusShadow;
	}

	public void setRadiusShadow(float radiusShadow) {
		this.radiusShadow = radiusShadow;
	}

	public int getColorpos() {

		return colorpos;
	}

	public void setColorpos(int colorpos) {
		this.colorpos = colorpos;
	}

	public String getLineRectsJsonData() {
		return lineRectsJsonData;
	}

	public void setLineRectsJsonData(String linerect) {
		this.lineRectsJsonData = linerect;
	}
}
