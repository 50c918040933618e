/*
 * Renders text from a TextDrawer into the sticker bitmap, which the parent classes then place and
 * time over video; updateBitmap rebuilds that bitmap from the drawer's current content.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;

@SuppressWarnings({"unused"})
public class TouchTextVideoSticker extends TouchVideoSticker {
	public TouchTextVideoSticker(Context context, TextDrawer textDrawer) {
		super(context);
		this.textDrawer=textDrawer;
		// The resource padding replaces the field's default of 50 and is truncated to whole
		// pixels.
		textPadding=(int)context.getResources().getDimension(R.dimen.show_text_padding);
	}

	private TextDrawer textDrawer;

	private int textPadding = 50;
	/**
	 * 根据原始数据重新绘制控制框内的bitmap
	 */
	public void updateBitmap() {
		if(textDrawer==null){
			return;
		}
		int drawWidth = textDrawer.getContentRect().width();
		int drawHeight = textDrawer.getContentRect().height();
		int textDrawWidth = textDrawer.getTextContentRect().width();
		int textDrawHeight = textDrawer.getTextContentRect().height();
		// The bitmap is the content plus padding on each side, with the text centred in it.
		// Content 200x100, padding 50 and text 180x80 give a 300x200 bitmap with offsets 60 and
		// 60.
		int textXOffset = ((drawWidth+2*textPadding) - textDrawWidth) / 2;
		int textYOffset = ((drawHeight+2*textPadding) - textDrawHeight) / 2;
		int currBmpWidth=drawWidth+2*textPadding;
		int currBmpHeight=drawHeight+2*textPadding;
		// Sizes of zero or less would make createBitmap throw, so the old bitmap is kept instead.
		if(currBmpHeight<=0||currBmpWidth<=0) {
			return;
		}
		if (stickerBmp != null && !stickerBmp.isRecycled()) {
			stickerBmp.recycle();
			stickerBmp = null;
		}
		stickerBmp = Bitmap.createBitmap(currBmpWidth,
				currBmpHeight,
				Bitmap.Config.ARGB_4444);

		if (stickerBmp == null) {
			return;
		}
		Canvas canvas = new Canvas(stickerBmp);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		textDrawer.drawInCanvas(canvas, textXOffset, textYOffset);
	}
}
