/*
 * Builds an Easter-themed masked frame for the player. It picks a square, portrait or landscape
 * layout from the frame size, places decorative stickers around a rounded background mask, and
 * sets a tile bitmap behind it. Seven decoration bitmaps live in static fields and are shared by
 * every live instance. loadImages and onRelease count instances so the assets are decoded once and
 * released when the last instance goes. iniData sets windowsType and the per-side paddings that
 * createFrameSticker and reBuildPaths read, so it should run before both; until then windowsType
 * stays 0 and the paddings stay 0.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class Easter05FramePart extends HWMaskFramePart {
    /**
     * Static, so one decoded copy serves every instance; loadImages fills them and onRelease
     * clears them.
     */
    private static Bitmap
            TileBitmap,happyBitmap,rabbitBitmap,flowerBitmap,easterBitmap1,easterBitmap2,easterBitmap3;
    // 0: square, 1: portrait, 2: landscape
    private int
            windowsType;

    /**
     * Background mask insets for each side, set in iniData by layout and read in reBuildPaths.
     */
    private int
            bgLeftPadding,bgRightPadding,bgTopPadding,bgBottomPadding;
    public Easter05FramePart() {
    }

    public Easter05FramePart(int resType, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(resType, startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * Adds no border primitives; the look comes from the mask, the tile and the stickers.
     */
    @Override
    public void createBorderPrimitives() {

    }

    /**
     * Appends stickers to frameStickers in this order: the image at top centre, the rabbit at
     * bottom centre, two flowers at the top, then a column of egg pairs down both sides. Each
     * sticker is sized with getScreenValue and placed by gravity plus a horizontal and then a
     * vertical offset, the order the first call shows with 0 horizontal and topDistance vertical.
     */
    @Override
    public void createFrameSticker() {
        if (isExistBmp(happyBitmap)) {
            FrameSticker happySticker = new FrameSticker();
            int topDistance = getScreenValue(33);
            // Square frames shrink this image to 80%: width 230*0.8 = 184 and height 64*0.8 =
            // 51.2, truncated to 51 before getScreenValue. Landscape keeps full size flush with
            // the top.
            float scale = 1;
            if (windowsType == 2) {
                topDistance = 0;
            }else {
                if (windowsType == 0) {
                    topDistance = getScreenValue(3);
                    scale = 0.8f;
                }
            }
            happySticker.setImageFrames(happyBitmap)
                    .setImageSize(
                            getScreenValue((int) (230*scale)),
                            getScreenValue((int) (64*scale)),
                            happyBitmap.getWidth(), happyBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topDistance)
                    .build();
            frameStickers.add(happySticker);
        }

        if (isExistBmp(rabbitBitmap)) {
            // Portrait and landscape enlarge the rabbit by 1.44, giving 136*1.44 = 195.84,
            // truncated to 195, by 64*1.44 = 92.16, truncated to 92, before getScreenValue; square
            // uses 0.8.
            float scale = 0.8f;
            if (windowsType != 0) {
                scale = 1.44f;
            }else {
                scale = 0.8f;
            }
            FrameSticker rabbitSticker = new FrameSticker();
            rabbitSticker.setImageFrames(rabbitBitmap)
                    .setImageSize(
                            getScreenValue((int) (136*scale)),
                            getScreenValue((int) (64*scale)),
                            rabbitBitmap.getWidth(), rabbitBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0)
                    .build();
            frameStickers.add(rabbitSticker);
        }

        if (isExistBmp(flowerBitmap)) {
            FrameSticker topLeftFlower = new FrameSticker();
            // In landscape the horizontal offset grows by getScreenValue(80) on top of
            // getScreenValue(10).
            int landRightDistance = getScreenValue(10);
            if (windowsType == 2) {
                landRightDistance =landRightDistance + getScreenValue(10+70);
            }
            topLeftFlower.setImageFrames(flowerBitmap)
                    .setImageSize(getScreenValue(52), getScreenValue(52),
                            flowerBitmap.getWidth(), flowerBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.TOP | Gravity.RIGHT, landRightDistance, getScreenValue(10))
                    .build();
            frameStickers.add(topLeftFlower);

            // The mirrored copy uses left gravity and adds one flower width, getScreenValue(52),
            // to the same horizontal offset, at the same vertical offset.
            FrameSticker topRightFlower = new FrameSticker();
            topRightFlower.setImageFrames(flowerBitmap)
                    .setImageSize(getScreenValue(52), getScreenValue(52),
                            flowerBitmap.getWidth(), flowerBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setMirror(true)
                    .setGravity(Gravity.TOP | Gravity.LEFT, landRightDistance+getScreenValue(52), getScreenValue(10))
                    .build();
            frameStickers.add(topRightFlower);
        }

        // Going by the setGravity calls below, topDistance and ori_rightDistance are the
        // horizontal offsets of the left and right egg columns, rightDistance is the running
        // vertical offset down the columns, and topDistanceSep is the gap added between eggs.
        int rightDistance = getScreenValue(120);
        int topDistance = getScreenValue(25);
        int ori_rightDistance = getScreenValue(0);
        int topDistanceSep = getScreenValue(8);
        // Landscape starts the column at getScreenValue(70) and adds getScreenValue(30) to both
        // horizontal offsets. Square and portrait apply the same change: both offsets drop by
        // getScreenValue(5), so the left one becomes getScreenValue(25) minus getScreenValue(5)
        // and the right one negative getScreenValue(5).
        if (windowsType == 2) {
            topDistance = topDistance+getScreenValue(30);
            ori_rightDistance = ori_rightDistance+getScreenValue(30);
            rightDistance = getScreenValue(30+40);
        }else {
            if (windowsType == 0) {
                topDistance = topDistance-getScreenValue(5);
                ori_rightDistance = ori_rightDistance-getScreenValue(5);
            }else {
                if (windowsType == 1) {
                    topDistance = topDistance-getScreenValue(5);
                    ori_rightDistance = ori_rightDistance-getScreenValue(5);
                }
            }
        }

        // Each egg pair is a plain sticker on the left and a mirrored copy on the right at the
        // same vertical offset. Afterwards rightDistance advances by the egg's height plus the
        // gap. In portrait with every bitmap present, the pairs start at getScreenValue(120), then
        // that plus getScreenValue(31) plus getScreenValue(8), then plus getScreenValue(25) plus
        // getScreenValue(8), and so on.
        if (isExistBmp(easterBitmap1)){
            FrameSticker leftTopEaster = new FrameSticker();
            leftTopEaster.setImageFrames(easterBitmap1)
                    .setImageSize(getScreenValue(25), getScreenValue(31),
                            easterBitmap1.getWidth(), easterBitmap1.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.TOP | Gravity.LEFT, topDistance, rightDistance)
                    .build();
            frameStickers.add(leftTopEaster);

            FrameSticker rightTopEaster = new FrameSticker();
            rightTopEaster.setImageFrames(easterBitmap1)
                    .setImageSize(getScreenValue(25), getScreenValue(31),
                            easterBitmap1.getWidth(), easterBitmap1.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setMirror(true)
                    .setGravity(Gravity.TOP | Gravity.RIGHT, ori_rightDistance, rightDistance)
                    .build();
            frameStickers.add(rightTopEaster);
            rightDistance =  rightDistance + getScreenValue(31) + topDistanceSep;

        }

        // This smaller egg sits getScreenValue(10) further from each edge than the taller eggs. If
        // its bitmap is missing, both the pair and its advance are skipped, so the eggs after it
        // move up.
        if (isExistBmp(easterBitmap2)) {
            FrameSticker leftTopEaster2 = new FrameSticker();
            leftTopEaster2.setImageFrames(easterBitmap2)
                    .setImageSize(getScreenValue(23), getScreenValue(25),
                            easterBitmap2.getWidth(), easterBitmap2.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.TOP | Gravity.LEFT, getScreenValue(10)+topDistance, rightDistance)
                    .build();
            frameStickers.add(leftTopEaster2);

            FrameSticker rightTopEaster2 = new FrameSticker();
            rightTopEaster2.setImageFrames(easterBitmap2)
                    .setImageSize(getScreenValue(23), getScreenValue(25),
                            easterBitmap2.getWidth(), easterBitmap2.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setMirror(true)
                    .setGravity(Gravity.TOP | Gravity.RIGHT, getScreenValue(10)+ori_rightDistance, rightDistance)
                    .build();
            frameStickers.add(rightTopEaster2);
            rightDistance =  rightDistance + getScreenValue(25) + topDistanceSep;
        }

        if (isExistBmp(easterBitmap3)){
            FrameSticker leftTopEaster = new FrameSticker();
            leftTopEaster.setImageFrames(easterBitmap3)
                    .setImageSize(getScreenValue(25), getScreenValue(31),
                            easterBitmap3.getWidth(), easterBitmap3.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.TOP | Gravity.LEFT, topDistance, rightDistance)
                    .build();
            frameStickers.add(leftTopEaster);

            FrameSticker rightTopEaster = new FrameSticker();
            rightTopEaster.setImageFrames(easterBitmap3)
                    .setImageSize(getScreenValue(25), getScreenValue(31),
                            easterBitmap3.getWidth(), easterBitmap3.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setMirror(true)
                    .setGravity(Gravity.TOP | Gravity.RIGHT, ori_rightDistance, rightDistance)
                    .build();
            frameStickers.add(rightTopEaster);
            rightDistance =  rightDistance + getScreenValue(31) + topDistanceSep;
        }

        // The column repeats the second and third eggs, giving up to five pairs in the order
        // first, second, third, second, third.
        if (isExistBmp(easterBitmap2)) {
            FrameSticker leftTopEaster2 = new FrameSticker();
            leftTopEaster2.setImageFrames(easterBitmap2)
                    .setImageSize(getScreenValue(23), getScreenValue(25),
                            easterBitmap2.getWidth(), easterBitmap2.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.TOP | Gravity.LEFT, getScreenValue(10)+topDistance, rightDistance)
                    .build();
            frameStickers.add(leftTopEaster2);

            FrameSticker rightTopEaster2 = new FrameSticker();
            rightTopEaster2.setImageFrames(easterBitmap2)
                    .setImageSize(getScreenValue(23), getScreenValue(25),
                            easterBitmap2.getWidth(), easterBitmap2.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setMirror(true)
                    .setGravity(Gravity.TOP | Gravity.RIGHT, getScreenValue(10)+ori_rightDistance, rightDistance)
                    .build();
            frameStickers.add(rightTopEaster2);
            rightDistance =  rightDistance + getScreenValue(25) + topDistanceSep;
        }

        if (isExistBmp(easterBitmap3)){
            FrameSticker leftTopEaster = new FrameSticker();
            leftTopEaster.setImageFrames(easterBitmap3)
                    .setImageSize(getScreenValue(25), getScreenValue(31),
                            easterBitmap3.getWidth(), easterBitmap3.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.TOP | Gravity.LEFT, topDistance, rightDistance)
                    .build();
            frameStickers.add(leftTopEaster);

            FrameSticker rightTopEaster = new FrameSticker();
            rightTopEaster.setImageFrames(easterBitmap3)
                    .setImageSize(getScreenValue(25), getScreenValue(31),
                            easterBitmap3.getWidth(), easterBitmap3.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setMirror(true)
                    .setGravity(Gravity.TOP | Gravity.RIGHT, ori_rightDistance, rightDistance)
                    .build();
            frameStickers.add(rightTopEaster);
            rightDistance =  rightDistance + getScreenValue(31) + topDistanceSep;
        }
    }

    /**
     * Classifies the frame and sets drawing sizes in getScreenValue units. A frame whose sides
     * differ by at most getScreenValue(5), such as 1080 by 1080, is type 0. Otherwise a wider one,
     * such as 1920 by 1080, is type 2, and a taller one is type 1.
     */
    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(22);
        if (Math.abs(frameWidth - frameHeight) <= getScreenValue(5)) {
            bgLeftPadding = getScreenValue(55);
            bgRightPadding = getScreenValue(55);
            bgTopPadding = getScreenValue(35);
            bgBottomPadding = getScreenValue(35);
            windowsType = 0;
         }else
            if (frameWidth > frameHeight) {
                bgLeftPadding = getScreenValue(100);
                bgRightPadding = getScreenValue(100);
                bgTopPadding = getScreenValue(35);
                bgBottomPadding = getScreenValue(35);
                windowsType = 2;
            }else {
                bgLeftPadding = getScreenValue(55);
                bgRightPadding = getScreenValue(55);
                // Portrait leaves getScreenValue(110) above the mask against getScreenValue(55)
                // below, the widest band of any layout, and the top image is placed within it at
                // getScreenValue(33) down.
                bgTopPadding = getScreenValue(110);
                bgBottomPadding = getScreenValue(55);
                windowsType = 1;
            }
        shadowPadding = getScreenValue(22) - shadowStrokeWidth / 2;
        radius = getScreenValue(54);

        borderRadius = getScreenValue(8);
        borderPadding = getScreenValue(28);
        primitiveWidth = getScreenValue(12);
        primitiveHeight = getScreenValue(12);

        shadowColor = Color.parseColor("#827356");

        isLoopBorder = false;
        isClipBorder = false;
        // loopSpeed is converted from 30 dp with DisplayUtil.dip2px rather than with
        // getScreenValue like the other sizes.
        loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext, 30);
        primitiveSpacing = getScreenValue(12);

    }

    /**
     * Number of instances that have called loadImages without a matching onRelease; the static
     * bitmaps are decoded when it is 0 and released when it returns to 0.
     */
    private static int createSum = 0;

    @Override
    public void loadImages() {
        // Only the first instance decodes assets. Later ones reuse the static bitmaps as they are,
        // including the tile scaled with the first instance's getScreenValue(50).
        if(createSum == 0) {
            TileBitmap = zoomBitmap("frame/easter05/05_7.webp",getScreenValue(50));
            happyBitmap = getImageFromAssets("frame/easter05/05_2.png");
            rabbitBitmap = getImageFromAssets("frame/easter05/05_1.webp");
            flowerBitmap = getImageFromAssets("frame/easter05/05_3.webp");
            easterBitmap1 = getImageFromAssets("frame/easter05/05_4.webp");
            easterBitmap2 = getImageFromAssets("frame/easter05/05_5.webp");
            easterBitmap3 = getImageFromAssets("frame/easter05/05_6.webp");
        }
        // The inherited tileBitmap is assigned only when the tile decoded; otherwise it keeps its
        // previous value.
        if (isExistBmp(TileBitmap))
            tileBitmap = TileBitmap;
        createSum ++;
    }

    @Override
    public void onRelease() {
        // Each onRelease must pair with one earlier loadImages, or the count stops matching the
        // live instances.
        createSum --;
        if(createSum == 0) {
            releaseBitmaps(TileBitmap,happyBitmap,rabbitBitmap,flowerBitmap,
                    easterBitmap1,easterBitmap2,easterBitmap3);
            // Clearing the fields means no static field still points at a released bitmap once the
            // last instance is gone.
            TileBitmap = null;
            happyBitmap = null;
            rabbitBitmap = null;
            flowerBitmap = null;
            easterBitmap1 = null;
            easterBitmap2 = null;
            easterBitmap3 = null;
        }
    }

    /**
     * Rebuilds the background mask as a rounded rectangle inset by the per-side paddings, after
     * the superclass's reBuildPaths has run. Each offset is subtracted from its padding on both
     * sides, so a positive offset widens the mask. With frameWidth 1920, side paddings of 100 and
     * offsetHorPadding 0, the mask spans 100 to 1820; with an offset of 10 it spans 90 to 1830.
     * Corners use radius from iniData. Each call replaces bgMaskPath with a new Path.
     */
    @Override
    public void reBuildPaths(float frameWidth, float frameHeight) {
        super.reBuildPaths(frameWidth, frameHeight);
        bgMaskPath =  new Path();
        RectF bgMaskRect = new RectF(bgLeftPadding - offsetHorPadding,
                bgTopPadding - offsetVerPadding,
                frameWidth - (bgRightPadding - offsetHorPadding),
                frameHeight - (bgBottomPadding - offsetVerPadding));
        bgMaskPath.addRoundRect(bgMaskRect, radius, radius, Path.Direction.CW);
    }
}
