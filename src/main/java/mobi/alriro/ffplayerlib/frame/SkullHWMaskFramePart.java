/*
 * Configures a tiled mask frame through the hooks of HWMaskFramePart. iniData sets stroke widths,
 * paddings, radii and sizes through getScreenValue. loadImages loads five static bitmaps on the
 * first call and hands the border and tile bitmaps to instance fields. createFrameSticker adds a
 * three-image sticker anchored at the bottom left, but only when the static bitmaps exist, so it
 * relies on loadImages having run on some instance. A static counter of loadImages calls minus
 * onRelease calls decides when the shared bitmaps are loaded and freed.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

//创建画框显示效果控制器
public class SkullHWMaskFramePart extends HWMaskFramePart {

    /**
     * Counts loadImages calls, not constructor calls, minus onRelease calls.
     */
    private static int createSum = 0;
    private static Bitmap TileBitmap;
    private static Bitmap BorderBitmap;
    private static Bitmap bmp1;
    private static Bitmap bmp2;
    private static Bitmap bmp3;

    /**
     * 画框对象实例化构造函数
     *
     * @param phoneWidth  手机屏幕宽度
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param frameWidth  画框宽度
     * @param frameHeight 画框高度
     */
    public SkullHWMaskFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    public SkullHWMaskFramePart() {
    }

    @Override
    public void createFrameSticker() {
        // No sticker is added when isExistBmp rejects the bitmaps.
        if (isExistBmp(bmp1) && isExistBmp(bmp2) && isExistBmp(bmp2)) {
            FrameSticker frameSticker = new FrameSticker();

            // Offsets from the bottom-left corner. The sticker is shown at 45 × 52 screen values,
            // and bmp1 supplies the source size.
            int x = getScreenValue(27);
            int y = getScreenValue(8);
            frameSticker.setImageFrames(bmp1, bmp2, bmp3)
                    .setImageSize(getScreenValue(45), getScreenValue(52), bmp1.getWidth(), bmp1.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.BOTTOM | Gravity.LEFT, x, y).build();
            frameStickers.add(frameSticker);
        }

    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(22);
        // Subtracts half the stroke width from the padding. If getScreenValue returned 22 and 10,
        // shadowPadding would be 17.
        shadowPadding = getScreenValue(22)-shadowStrokeWidth/2;
        radius = getScreenValue(22);
        borderRadius = getScreenValue(8);
        borderPadding = getScreenValue(28);
        primitiveWidth = getScreenValue(12);
        primitiveHeight = getScreenValue(12);
        shadowColor = Color.parseColor("#827356");
        isLoopBorder = false;
        isClipBorder = false;
        // Converted from dp to px directly, unlike the other values, which go through
        // getScreenValue.
        loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext, 30);
        primitiveSpacing = getScreenValue(12);
    }

    @Override
    public void loadImages() {
        if (createSum == 0) {

            // The tile image is scaled by zoomBitmap to 25 screen units.
            TileBitmap = zoomBitmap("frame/hw_03/bg.jpg", getScreenValue(25));
            BorderBitmap = getImageFromAssets("frame/hw_03/02.png");
            bmp1 = getImageFromAssets("frame/hw_03/gif/01.webp");
            bmp2 = getImageFromAssets("frame/hw_03/gif/02.webp");
            bmp3 = getImageFromAssets("frame/hw_03/gif/03.webp");


        }
        // Instance fields are set only for valid bitmaps, so a failed load leaves them unchanged.
        if (isExistBmp(BorderBitmap)) {
            borderBitmap = BorderBitmap;
        }
        if (isExistBmp(TileBitmap)) {
            tileBitmap = TileBitmap;
        }

        // Incremented even if no bitmap loaded, so the count stays matched with onRelease.
        createSum++;
    }

    @Override
    public void onRelease() {
        createSum--;
        // The last release frees all five bitmaps and clears the tile and sticker references, and
        // the next loadImages reloads them because the count is zero.
        if (createSum == 0) {
            releaseBitmaps(TileBitmap, BorderBitmap, bmp1,bmp2,bmp3);
            TileBitmap = null;
            bmp1 = null;
            bmp2 = null;
            bmp3 = null;
        }
    }

}
