/*
 * Builds an Easter-themed photo frame: iniData sorts the frame by shape into a windowsType and
 * picks the insets for a rounded background mask, loadImages fetches the tile and sticker images
 * into static fields shared by every instance, createFrameSticker places flower, branch, egg and
 * two-frame rabbit stickers, and reBuildPaths turns the insets into the mask path. The static
 * images are loaded only while createSum is zero and freed only when it drops back to zero. Each
 * loadImages call must therefore be matched by one onRelease call.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class Easter02FramePart extends HWMaskFramePart {

    /**
     * Counts instances that have run loadImages without a matching onRelease; it gates both
     * loading and freeing of the static bitmaps.
     */
    private static int createSum = 0;

    /**
     * Set only by iniData from the frame's aspect, and read by createFrameSticker to shift
     * stickers, so iniData must run before stickers are built.
     */
    private int windowsType;//窗框类型 1 竖  2 横 0 其他
    /**
     * These static bitmaps are shared by all instances, filled by the first loadImages and freed
     * by the last onRelease.
     */
    private static Bitmap TileBitmap;
    private static Bitmap flowerBitmap;
    private static Bitmap easterBitmap;
    private static Bitmap branchBitmap;
    private static Bitmap rabbitBitmap1;
    private static Bitmap rabbitBitmap2;
    /**
     * Per-side insets set by iniData and read by reBuildPaths to place the rounded background
     * mask.
     */
    private int bgTopPadding;
    private int bgBottomPadding;
    private int bgLeftPadding;
    private int bgRightPadding;

    public Easter02FramePart() {
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        // The copy keeps this frame's sizes, and since the images are static it reuses those
        // already loaded once its own loadImages bumps the counter.
        return new Easter02FramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    //彩带背景
    @Override
    public void createBorderPrimitives() {

    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);//shadow 的宽度
        bgPadding=getScreenValue(22);//bgmask 离框体的间距
        // A frame counts as square when width and height differ by at most getScreenValue(5), so a
        // nearly square frame gets equal 35 insets instead of the wider 55 side insets used for
        // landscape.
        if(Math.abs(frameWidth-frameHeight)<=getScreenValue(5)){
            //近似1:1
            bgLeftPadding = getScreenValue(35);
            bgRightPadding = getScreenValue(35);
            bgTopPadding = getScreenValue(35);
            bgBottomPadding = getScreenValue(35);

            windowsType = 0;
        }else if(frameWidth>frameHeight){
            //横
            bgLeftPadding = getScreenValue(55);
            bgRightPadding = getScreenValue(55);
            bgTopPadding = getScreenValue(35);
            bgBottomPadding = getScreenValue(35);

            windowsType = 2;
        }else {
            //竖
            bgLeftPadding = getScreenValue(35);
            bgRightPadding = getScreenValue(35);
            // Portrait frames get a much larger top inset (122) than bottom inset (61), which
            // leaves room above the mask for the raised top stickers.
            bgTopPadding = getScreenValue(122);
            bgBottomPadding = getScreenValue(61);

            windowsType = 1;
        }
        shadowPadding = getScreenValue(22)-shadowStrokeWidth/2;//shadow离bgmask的间距 为0即无间距，越大离的越远
        radius = getScreenValue(54);//bg需要多大更有质感，则值越大，最小为0
        borderRadius = getScreenValue(8);//边框的半径
        borderPadding = getScreenValue(28);
        primitiveWidth = getScreenValue(12);
        primitiveHeight = getScreenValue(12);
        shadowColor = Color.parseColor("#827356");//设置shadow的颜色
        isLoopBorder = false;//是否循环丝带
        isClipBorder = false;//是否丝带裁剪显示

        // Unlike the other values, the speed goes through dip2px with the app context rather than
        // getScreenValue.
        loopSpeed= DisplayUtil.dip2px(AppContextHolder.appContext,30.0F);//丝带移动速度
        primitiveSpacing = getScreenValue(12);//每个丝带的间距。值越大，间距越大。
    }

    @Override
    public void loadImages() {

        // Only the first live instance decodes the assets; later instances reuse the static
        // bitmaps as they are.
        if(createSum == 0){
            TileBitmap = zoomBitmap("frame/easter02/02_5.png",getScreenValue(25));
            flowerBitmap = getImageFromAssets("frame/easter02/02_4.png");//花
            branchBitmap = getImageFromAssets("frame/easter02/02_1.png");//树枝
            easterBitmap = getImageFromAssets("frame/easter02/02_2.webp");//彩蛋
            rabbitBitmap1 = getImageFromAssets("frame/easter02/02_3.webp");//兔子1
            rabbitBitmap2 = getImageFromAssets("frame/easter02/02_3_2.webp");//兔子2

        }

        // The inherited tileBitmap is set only when the shared tile exists, so a failed load
        // leaves it unchanged.
        if(isExistBmp(TileBitmap)){
            tileBitmap = TileBitmap;
        }


        // The count rises even if loading failed, which keeps it in step with the onRelease that
        // will decrement it.
        createSum++;
    }

    @Override
    public void createFrameSticker() {

        // Each sticker is guarded by isExistBmp, so a missing asset just drops that sticker.
        if (isExistBmp(flowerBitmap)){
            FrameSticker sticker = new FrameSticker();
            // The left-top flower is mirrored, and its x offset adds the bitmap's own pixel width
            // to the base offset.
            int x = getScreenValue(33)+flowerBitmap.getWidth();
            int y = getScreenValue(33);
            if(windowsType == 1){
                y += getScreenValue(85);
            }else if(windowsType == 2){
                // Landscape frames pull the flower outward (a base of -3) and raise it to 20.
                x = getScreenValue(-3)+flowerBitmap.getWidth();
                y = getScreenValue(20);
            }
            sticker
                    .setImageFrames(flowerBitmap)//花
                    .setImageSize(getScreenValue(52),getScreenValue(52),flowerBitmap.getWidth(),flowerBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setMirror(true)
                    .setGravity(Gravity.LEFT|Gravity.TOP,x,y)
                    .build();
            frameStickers.add(sticker);
        }

        // The same flower image drawn unmirrored at the right-top corner, using the base offsets
        // without the bitmap width.
        if (isExistBmp(flowerBitmap)){
            FrameSticker sticker = new FrameSticker();
            int x = getScreenValue(33);
            int y = getScreenValue(33);
            if(windowsType == 1){
                y += getScreenValue(85);
            }else if(windowsType == 2){
                x = getScreenValue(20);
                y = getScreenValue(20);
            }
            sticker
                    .setImageFrames(flowerBitmap)//花
                    .setImageSize(getScreenValue(52),getScreenValue(52),flowerBitmap.getWidth(),flowerBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.RIGHT|Gravity.TOP,x,y)
                    .build();
            frameStickers.add(sticker);
        }

        if (isExistBmp(branchBitmap)){
            FrameSticker sticker = new FrameSticker();
            int x = getScreenValue(10);
            int y = getScreenValue(0);
            if(windowsType == 2){
                x = getScreenValue(-25);
            }
            // The left branch adds its bitmap width after the landscape adjustment, so in
            // landscape x is getScreenValue(-25) plus the width.
            x += branchBitmap.getWidth();
            sticker
                    .setImageFrames(branchBitmap)//树枝
                    .setImageSize(getScreenValue(36),getScreenValue(84),branchBitmap.getWidth(),branchBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setRotate(0)
                    .setGravity(Gravity.LEFT|Gravity.BOTTOM,x,y)
                    .build();
            frameStickers.add(sticker);
        }

        // The right branch is mirrored and, unlike the left one, adds no bitmap width to x.
        if (isExistBmp(branchBitmap)){
            FrameSticker sticker = new FrameSticker();
            int y = getScreenValue(0);
            int x = getScreenValue(0);
            if(windowsType == 2){
                x = getScreenValue(-15);
            }

            sticker
                    .setImageFrames(branchBitmap)//树枝
                    .setImageSize(getScreenValue(36),getScreenValue(84),branchBitmap.getWidth(),branchBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setMirror(true)
                    .setGravity(Gravity.RIGHT|Gravity.BOTTOM,x,y)
                    .build();
            frameStickers.add(sticker);
        }

        if (isExistBmp(easterBitmap)){
            FrameSticker sticker = new FrameSticker();
            int y = 0;
            int x = 0;
            if(windowsType == 1){
                y = getScreenValue(20)+0;
            }else if(windowsType == 2){
                y = getScreenValue(13)+0;
                // In landscape the egg's horizontal offset grows with the aspect ratio; for a
                // 1600x900 frame, 1600/900*78 is about 138.7, truncated to 138 before
                // getScreenValue.
                x = getScreenValue((int) (frameWidth / frameHeight * 78));
            }

            sticker
                    .setImageFrames(easterBitmap)//彩蛋
                    .setImageSize(getScreenValue(134),getScreenValue(72),easterBitmap.getWidth(),easterBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,x,y)
                    .build();
            frameStickers.add(sticker);
        }

        // The rabbit needs both images; it is sized from the first, and setFrameWaitTime(400) sets
        // the wait between the two frames.
        if (isExistBmp(rabbitBitmap1) && isExistBmp(rabbitBitmap2)){
            FrameSticker sticker = new FrameSticker();
            int y = 0;
            int x = 0;
            if(windowsType == 2){
                x = getScreenValue(-150);
            }

            sticker
                    .setImageFrames(rabbitBitmap1,rabbitBitmap2)//兔子
                    .setImageSize(getScreenValue(104),getScreenValue(117),rabbitBitmap1.getWidth(),rabbitBitmap1.getHeight())
                    .setFrameWaitTime(400)
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,x,y)
                    .build();
            frameStickers.add(sticker);
        }

    }

    @Override
    public void onRelease() {
        // Freeing happens only when this was the last instance still holding the shared images.
        createSum--;
        if (this.createSum == 0) {
            releaseBitmaps(TileBitmap,flowerBitmap,branchBitmap,easterBitmap,rabbitBitmap1,rabbitBitmap2);

            // The static fields are nulled once freed, so no instance keeps a reference to a
            // released bitmap.
            TileBitmap = null;
            flowerBitmap = null;
            branchBitmap = null;
            easterBitmap = null;
            rabbitBitmap1 = null;
            rabbitBitmap2 = null;
        }
    }

    @Override
    public FramePart copy() {
        return new Easter02FramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    public Easter02FramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    //根据尺寸修改方法
    /**
     * 自定义绘制路径
     */
    @Override
    public void reBuildPaths(float w, float h) {
        super.reBuildPaths(w,h);

        bgMaskPath = new Path();
        // Each inset is reduced by the inherited offset, which widens the mask on both sides; with
        // w=1000, bgLeftPadding=35 and offsetHorPadding=5, the rectangle runs from x=30 to x=970.
        RectF rect = new RectF(bgLeftPadding-offsetHorPadding, bgTopPadding-offsetVerPadding,w-(bgRightPadding-offsetHorPadding), h-(bgBottomPadding-offsetVerPadding));
        bgMaskPath.addRoundRect(rect, radius, radius, Path.Direction.CW);

    }
}
