/*
 * Builds an Easter egg photo frame whose background mask is an egg shape instead of a rounded
 * rectangle. iniData computes insets from the frame's aspect ratio and stretches them vertically,
 * loadImages shares a tile, branch and egg image across instances through static fields counted by
 * createSum, and createFrameSticker pins the branch to the bottom-left and the egg to the
 * bottom-right. reBuildPaths draws the egg inside the inset rectangle.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class Easter03FramePart extends HWMaskFramePart {

    private static int createSum = 0;

    private int windowsType;//窗框类型 1 竖  2 横 0 其他
    private static Bitmap TileBitmap;
    private static Bitmap branchBitmap;
    private static Bitmap easterBitmap;
    private int bgTopPadding;
    private int bgBottomPadding;
    private int bgLeftPadding;
    private int bgRightPadding;
    /**
     * The initial 10 is always replaced by getScreenValue(11) in iniData before any padding uses
     * it.
     */
    private int eggMiniTape = 10;// 跟蛋莫认间隔

    public Easter03FramePart() {
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new Easter03FramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    //彩带背景
    @Override
    public void createBorderPrimitives() {

    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);//shadow 的宽度
        bgPadding=getScreenValue(22);//bgmask 离框体的间距
        eggMiniTape = getScreenValue(11);//蛋之间的间距
        if(Math.abs(frameWidth-frameHeight)<=getScreenValue(5)){
            //近似1:1
            bgLeftPadding = (int) (frameWidth - getScreenValue(172)) / 2;
            bgRightPadding = bgLeftPadding;
            bgTopPadding = eggMiniTape / 2;
            bgBottomPadding = eggMiniTape / 2;
        }else if(frameWidth / frameHeight <= 0.88F && frameWidth / frameHeight >= 0.78F){//拼图宽高比 3/4
            bgLeftPadding = (int) (frameWidth - getScreenValue(222)) / 2;
            bgRightPadding = bgLeftPadding;
            bgTopPadding = eggMiniTape / 2;
            bgBottomPadding = eggMiniTape / 2;
        }else if(frameWidth>frameHeight){
            //横
            bgLeftPadding = (int) (frameWidth - getScreenValue(172)) / 2;
            bgRightPadding = bgLeftPadding;
            bgTopPadding = eggMiniTape / 2;
            bgBottomPadding = eggMiniTape / 2;
        }else {
            //竖
            bgLeftPadding = eggMiniTape * 2;
            bgRightPadding = eggMiniTape * 2;
            bgTopPadding = (int) (frameHeight - getScreenValue(650)) / 2;
            bgBottomPadding = bgLeftPadding;
        }
        // The top inset shrinks and the bottom inset grows by 3.5% of frameHeight; at
        // frameHeight=1000 both shift by 35, so the top inset can go negative.
        bgTopPadding = (int) (bgTopPadding - frameHeight * 0.035f);//顶部由于蛋边框的特殊性需要计算多一点
        bgBottomPadding = (int) (bgBottomPadding + frameHeight * 0.035f);//底部 , 底部是照片最下边， 顶部是照片最上边

        shadowPadding = getScreenValue(22)-shadowStrokeWidth/2;//shadow离bgmask的间距 为0即无间距，越大离的越远
        radius = getScreenValue(54);//bg需要多大更有质感，则值越大，最小为0
        borderRadius = getScreenValue(8);//边框的半径
        borderPadding = getScreenValue(28);
        primitiveWidth = getScreenValue(12);
        primitiveHeight = getScreenValue(12);
        shadowColor = Color.parseColor("#827356");//设置shadow的颜色
        isLoopBorder = false;//是否循环丝带
        isClipBorder = false;//是否丝带裁剪显示

        loopSpeed= DisplayUtil.dip2px(AppContextHolder.appContext,30.0F);//丝带移动速度
        primitiveSpacing = getScreenValue(12);//每个丝带的间距。值越大，间距越大。
    }

    @Override
    public void loadImages() {

        // The first instance loads the shared images; the counter below must be paired with
        // onRelease.
        if(createSum == 0){
            TileBitmap = zoomBitmap("frame/easter03/03_4.png",getScreenValue(25));

            branchBitmap = getImageFromAssets("frame/easter03/03_3.webp");//树枝

            easterBitmap = getImageFromAssets("frame/easter03/03_1.webp");//彩蛋webp

        }

        if(isExistBmp(TileBitmap)){
            tileBitmap = TileBitmap;
        }


        createSum++;
    }

    @Override
    public void createFrameSticker() {


        // The branch sits flush in the bottom-left corner with zero offsets.
        if (isExistBmp(branchBitmap)){
            FrameSticker sticker = new FrameSticker();
            int y = 0;
            int x = 0;

            sticker
                    .setImageFrames(branchBitmap)//树枝
                    .setImageSize(getScreenValue(141),getScreenValue(66),branchBitmap.getWidth(),branchBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.LEFT|Gravity.BOTTOM,x,y)
                    .build();
            frameStickers.add(sticker);
        }

        if (isExistBmp(easterBitmap)){
            FrameSticker sticker = new FrameSticker();
            int y = getScreenValue(10);
            int x = getScreenValue(15);//彩蛋的x，y,根据实际的比例而定

            sticker
                    .setImageFrames(easterBitmap)//彩蛋
                    .setImageSize(getScreenValue(104),getScreenValue(74),easterBitmap.getWidth(),easterBitmap.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.RIGHT | Gravity.BOTTOM,x,y)
                    .build();
            frameStickers.add(sticker);
        }

    }

    @Override
    public void onRelease() {
        // The shared images are freed and cleared only when the last loaded instance releases.
        createSum--;
        if (this.createSum == 0) {
            releaseBitmaps(TileBitmap,branchBitmap,easterBitmap);

            TileBitmap = null;
            branchBitmap = null;
            easterBitmap = null;
        }
    }

    @Override
    public FramePart copy() {
        return new Easter03FramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    public Easter03FramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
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
        // The bounds use the frameWidth and frameHeight fields, not the w and h parameters, and
        // ignore the inherited offsets.
        RectF rectF = new RectF(bgLeftPadding,bgTopPadding, frameWidth -bgRightPadding,frameHeight -bgBottomPadding);
        // The widest point of the egg sits 65.25% of the way down; for a mask 400 high that is 261
        // below the top.
        float crockedLength = rectF.height() * 0.6525F;//歪处高度
        bgMaskPath.moveTo(rectF.left, rectF.top + crockedLength);
        // The upper curve runs from the left side to the right side at the widest point, pulled up
        // by control points at the top corners.
        bgMaskPath.cubicTo(rectF.left, rectF.top, rectF.right, rectF.top, rectF.right, rectF.top + crockedLength);
        // The lower curve returns through the bottom corners over the shorter remaining 34.75%,
        // closing the egg back at its start point.
        bgMaskPath.cubicTo(rectF.right, rectF.bottom, rectF.left, rectF.bottom, rectF.left, rectF.top + crockedLength);

    }
}
