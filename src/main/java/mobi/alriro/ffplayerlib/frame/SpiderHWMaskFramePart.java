/*
 * Configures a spider-themed mask frame on top of HWMaskFramePart. iniData sets the screen-scaled
 * paddings, radii, primitive sizes, shadow colour and border flags. loadImages fills three static
 * bitmaps while the shared createSum counter is zero and copies the tile and border into instance
 * fields. createFrameSticker pins the third bitmap to the bottom-left corner. onRelease decrements
 * createSum and frees the shared bitmaps when it reaches zero, so each loadImages call must be
 * matched by one onRelease.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 *    蜘蛛混底蒙版
 */

public class SpiderHWMaskFramePart extends HWMaskFramePart {

    /**
     * Counts the live loadImages calls that share the static bitmaps below.
     */
    protected static int createSum;

    private static Bitmap TileBitmap;
    private static Bitmap BorderBitmap;

    public SpiderHWMaskFramePart(){

    }

    public SpiderHWMaskFramePart(int maskType, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(maskType, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding       = getScreenValue(26);
        // Keeps the shadow half a stroke width inside bgPadding. If getScreenValue returns 26 and
        // 10, shadowPadding is 26 - 5 = 21.
        shadowPadding   = getScreenValue(26) - shadowStrokeWidth/2;
        radius          = getScreenValue(41);
        borderRadius    = getScreenValue(16);
        borderPadding   = getScreenValue(45);
        primitiveWidth  = getScreenValue(12);
        primitiveHeight = getScreenValue(12);

        shadowColor = Color.parseColor("#C27A15");
        // This frame neither loops nor clips its border.
        isLoopBorder = false;
        isClipBorder = false;

        // loopSpeed is 30 dp converted to pixels for the current display.
        loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext,30);
        primitiveSpacing = getScreenValue(12);
    }

    private static Bitmap bmp1;

    @Override
    public void loadImages() {
        // Assets are decoded only when no other instance holds them.
        if (createSum == 0){
            TileBitmap = zoomBitmap("frame/hw_04/bg.webp", getScreenValue(25));
            // bmp1 is not copied to an instance field; createFrameSticker reads it directly as the
            // corner sticker image.
            bmp1 = getImageFromAssets("frame/hw_04/01.webp");
            BorderBitmap = getImageFromAssets("frame/hw_04/02.webp");
        }
        // isExistBmp keeps a failed load from overwriting the inherited instance field.
        if (isExistBmp(TileBitmap)) {
            this.tileBitmap = TileBitmap;
        }
        if (isExistBmp(BorderBitmap)) {
            this.borderBitmap = BorderBitmap;
        }
        // Incremented after loading, so the first instance sees zero and performs the load.
        createSum++;
    }

    @Override
    public void onRelease() {
        createSum--;
        // The last release frees all three bitmaps and nulls the fields, so the next loadImages
        // reloads them.
        if (createSum == 0){
            releaseBitmaps(TileBitmap, BorderBitmap,bmp1);
            TileBitmap = null;
            bmp1 = null;
            BorderBitmap = null;
        }
    }

    @Override
    public void createFrameSticker() {
        FrameSticker aFrameSticker = new FrameSticker();
        int stickersWidth = getScreenValue(6);
        int stickersHeight = getScreenValue(21);
        // Places a 73×60 sticker at the bottom-left of the frame, offset by 6 horizontally and 21
        // vertically, sized against frameWidth by frameHeight.
        aFrameSticker.setImage(bmp1, getScreenValue(73), getScreenValue(60))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.BOTTOM | Gravity.LEFT, stickersWidth, stickersHeight)
                .build();
        frameStickers.add(aFrameSticker);
    }
}
