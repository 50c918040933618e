/*
 * Configures a spider-themed mask frame whose border is an animated primitive alternating between
 * two bitmaps. iniData sets a black shadow and turns on looping and shadowed borders. loadImages
 * decodes the tile and both border frames into static fields while the shared createSum counter is
 * zero. onCreateBorderPrimitive builds the border from those frames, and onRelease frees them when
 * the count returns to zero.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 *    蜘蛛混底蒙版
 */

public class SpiderMoveHWMaskFramePart extends HWMaskFramePart {

    /**
     * Private reference count for the static bitmaps, separate from other frame classes.
     */
    private static int createSum;

    private static Bitmap borderBitmap1, borderBitmap2;
    private static Bitmap TileBitmap;

    public SpiderMoveHWMaskFramePart(){

    }

    public SpiderMoveHWMaskFramePart(int maskType, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(maskType, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding       = getScreenValue(26);
        shadowPadding   = getScreenValue(26) - shadowStrokeWidth/2;
        radius          = getScreenValue(40);
        borderRadius    = getScreenValue(12);
        borderPadding   = getScreenValue(52);
        primitiveWidth  = getScreenValue(16);
        primitiveHeight = getScreenValue(16);

        shadowColor = Color.parseColor("#000000");
        // Enables the looping border, which uses the primitive built in onCreateBorderPrimitive.
        isLoopBorder = true;
        isClipBorder = false;
        isShadowBorder = true;

        loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext,30);
        primitiveSpacing =  getScreenValue(13);
    }


    @Override
    public void loadImages() {
        if (createSum == 0){
            // The background tile is scaled with a screen value of 42 before use.
            TileBitmap = zoomBitmap("frame/hw_07/bg.webp", getScreenValue(42));
            borderBitmap1 = getImageFromAssets("frame/hw_07/01.webp");
            borderBitmap2 = getImageFromAssets("frame/hw_07/02.webp");
        }
        if (isExistBmp(TileBitmap)) {
            this.tileBitmap = TileBitmap;
        }
        // Every loadImages call must be paired with one onRelease so the shared bitmaps are freed
        // exactly when the count drops to zero.
        createSum++;
    }

    @Override
    public BorderPrimitive onCreateBorderPrimitive() {
        // Needs loadImages to have loaded borderBitmap1 first; a null bitmap would throw at
        // getWidth. The display size comes from primitiveWidth and primitiveHeight, and the source
        // size from the first frame.
        return new BorderPrimitive()
                .setImageFrames(borderBitmap1,borderBitmap2)
                .setImageSize(primitiveWidth,primitiveHeight,borderBitmap1.getWidth(),borderBitmap1.getHeight());
    }

    @Override
    public void onRelease() {
        createSum--;
        // On the last release all three shared bitmaps are freed and nulled, so a later loadImages
        // decodes them again.
        if (createSum == 0){
            releaseBitmaps(borderBitmap1, borderBitmap2, TileBitmap);
            borderBitmap1 = null;
            borderBitmap2 = null;
            TileBitmap = null;
        }
    }

    /**
     * Adds no stickers; this frame uses only the tile and the animated border.
     */
    @Override
    public void createFrameSticker() {

    }
}
