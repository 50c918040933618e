/*
 * Configures a hardware mask frame with a tiled background, a clipped looping border, a shadow and
 * one corner sticker. The three bitmaps are static and shared. createSum lets the first loadImages
 * call load them and the onRelease call that returns the count to zero release them. loadImages
 * copies the shared bitmaps into the inherited per-instance fields, and createFrameSticker places
 * the sticker image relative to the frame size.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BatHWMaskFramePart extends HWMaskFramePart {

    private static Bitmap TileBitmap, StickerBitmap, BorderBitmap;
    // number of live instances sharing the static bitmaps
    protected static int createSum = 0;
    public BatHWMaskFramePart() {
        super();
    }

    @Override
    public void createFrameSticker() {
        // Both offsets are 26 screen units and the sticker is drawn at 54 by 40. If StickerBitmap
        // is not loaded yet, the sticker is built with that value as it stands.
        FrameSticker frameSticker = new FrameSticker();
        int dp = getScreenValue(26);
        int dp2 = getScreenValue(26);
        frameSticker.setImage(StickerBitmap, getScreenValue(54), getScreenValue(40)).setFatherSize(frameWidth, frameHeight).setGravity(83, dp, dp2).build();
        // Clearing first means repeated calls leave exactly one sticker.
        frameStickers.clear();
        frameStickers.add(frameSticker);
    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);

        bgPadding = getScreenValue(25);
        // Offset by half the stroke width. If getScreenValue returned its argument, shadowPadding
        // would be 25 − 10/2 = 20.
        shadowPadding = getScreenValue(25) - (shadowStrokeWidth / 2);

        radius = getScreenValue(30);
        borderRadius = getScreenValue(25);
        borderPadding = getScreenValue(37);
        primitiveWidth = getScreenValue(18);
        primitiveHeight = getScreenValue(10);

        shadowColor = Color.parseColor("");
        isLoopBorder = true;
        isClipBorder = true;
        loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext,30);
    }

    @Override
    public void loadImages() {
        // Only the first live instance loads; later ones reuse the statics.
        if(createSum==0) {
            TileBitmap = zoomBitmap("", getScreenValue(25));
            BorderBitmap = getImageFromAssets("");
            StickerBitmap = getImageFromAssets("");
        }
        // Inherited fields are set only for bitmaps that pass isExistBmp, so a failed load leaves
        // the field unchanged.
        if (isExistBmp(TileBitmap)) {
            tileBitmap = TileBitmap;
        }
        if (isExistBmp(BorderBitmap)) {
            borderBitmap = BorderBitmap;
        }
        if (isExistBmp(StickerBitmap)) {
            stickerBitmap = StickerBitmap;
        }
        createSum++;
    }

    @Override
    public void onRelease() {
        // Must pair with loadImages, because the statics are released when the count reaches zero.
        createSum--;
        if(createSum==0){
            releaseBitmaps(TileBitmap,BorderBitmap,StickerBitmap);
            TileBitmap = null;
            BorderBitmap = null;
            StickerBitmap = null;
        }
    }

    public BatHWMaskFramePart(int frameType, long offsetTime, long duration, float w, float h) {
        super(frameType, offsetTime, duration, w, h);
    }
}
