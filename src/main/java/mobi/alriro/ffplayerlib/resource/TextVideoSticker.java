/*
 * Video sticker whose bitmap is the text drawn by a TextDrawer. Call updateBitmap after the text
 * changes. It sizes a new bitmap to the drawer's content plus padding, recycles the old bitmap and
 * draws the text centered in the new one.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;

public class TextVideoSticker extends VideoSticker {
    private int textPadding = 50;

    private TextDrawer textDrawer;

    public TextVideoSticker(Context context, TextDrawer textDrawer) {
        super(context);
        this.textDrawer = textDrawer;
        // The resource dimension show_text_padding, in pixels, replaces the default of 50.
        textPadding  = (int) context.getResources().getDimension(R.dimen.show_text_padding);
    }

    public void updateBitmap() {
        if (textDrawer == null)
            return;
        int w_c = textDrawer.getContentRect().width();
        int h_c = textDrawer.getContentRect().height();
        int w_t = textDrawer.getTextContentRect().width();
        int h_t = textDrawer.getTextContentRect().height();
        int w = w_c + textPadding * 2;
        int h = h_c + textPadding * 2;

        // These offsets center the text rect inside the padded bitmap. Example: content 300x100
        // with padding 50 gives a 400x200 bitmap; a 280x80 text rect then gets paddingX
        // (400-280)/2 = 60 and paddingY (200-80)/2 = 60.
        int paddingX = (w - w_t) / 2;
        int paddingY = (h - h_t) / 2;

        // This return comes before the recycle below, so a non-positive size keeps the previous
        // bitmap.
        if (w <= 0 || h <= 0)
            return;

        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            stickerBmp.recycle();
            stickerBmp = null;
        }
        // ARGB_4444 takes two bytes per pixel, half of what ARGB_8888 uses.
        stickerBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        if (stickerBmp == null)
            return;
        //绘制图片
        Canvas canvas = new Canvas(stickerBmp);
        //设置绘制抗锯齿的效果
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        textDrawer.drawInCanvas(canvas, paddingX,paddingY );
    }
}
