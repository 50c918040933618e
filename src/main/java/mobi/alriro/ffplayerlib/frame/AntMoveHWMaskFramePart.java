/*
 * Configures a looping, unclipped, unshadowed image border for a hardware mask frame and supplies
 * the border primitive built from two shared bitmaps. The bitmaps are static, so every instance
 * uses the same pair. createSum counts instances: the first loadImages call loads the pair, and
 * the onRelease call that brings the count back to zero releases it. Each instance must therefore
 * call loadImages once and onRelease once, in that order.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class AntMoveHWMaskFramePart extends HWMaskFramePart {

    private static Bitmap borderBitmap1,borderBitmap2;
    // number of live instances sharing the static bitmaps
    private static int createSum = 0;

    public AntMoveHWMaskFramePart() {
        super();
    }

    @Override
    public void createFrameSticker() {

    }

    @Override
    public void iniData() {
        borderRadius=getScreenValue(6);

        borderPadding=getScreenValue(26);
        primitiveWidth=getScreenValue(30);
        primitiveHeight=getScreenValue(20);

        isLoopBorder = true;
        isClipBorder = false;
        isShadowBorder=false;
        // Unlike the other sizes, the loop speed is computed straight from 30 dp through dip2px on
        // the global app context rather than through getScreenValue.
        loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext,30);
        primitiveSpacing=getScreenValue(1);
    }

    @Override
    public void loadImages() {
        // Only the first live instance loads. Later instances only raise the count and reuse
        // whatever the statics hold.
        if(createSum==0) {
            borderBitmap1 = getImageFromAssets("");
            borderBitmap2 = getImageFromAssets("");
        }
        createSum++;
    }

    @Override
    public BorderPrimitive onCreateBorderPrimitive() {
        // Returns null unless both shared bitmaps pass isExistBmp. The primitive's source size is
        // read from the first bitmap, so the second one is assumed to have the same size.
        if(isExistBmp(borderBitmap1)&&isExistBmp(borderBitmap2)){
            return new BorderPrimitive().setImageFrames(borderBitmap1,borderBitmap2).setImageSize(primitiveWidth,primitiveHeight,borderBitmap1.getWidth(),borderBitmap1.getHeight());
        }
        return null;
    }

    @Override
    public void onRelease() {
        // Must be balanced with loadImages. Calling it more often drives the count below zero, and
        // the bitmaps would then never be released again.
        createSum--;
        if(createSum==0){
            releaseBitmaps(borderBitmap1,borderBitmap2);
            borderBitmap1=null;
            borderBitmap2=null;
        }
    }

    public AntMoveHWMaskFramePart(int frameType, long startTime, long duration, float w, float h) {
        super(frameType, startTime, duration, w, h);
    }
}
