/*
 * Sets up one mask-frame variant. iniData fixes spacing, shadow and border settings in
 * screen-scaled units. loadImages loads a tiled background and five sticker bitmaps into static
 * fields that instances share, with createSum counting them. createFrameSticker anchors the five
 * stickers around the frame edges. onRelease decrements the count and frees the shared bitmaps
 * once it reaches zero.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PumpkinHWMaskFramePart extends HWMaskFramePart {


    protected static int createSum = 0;
    protected static Bitmap TileBitmap;
    protected static Bitmap[] StickerBitmaps;

    @Override
    public void iniData() {
        this.shadowStrokeWidth=getScreenValue(10);
        this.bgPadding=getScreenValue(28);
        // The shadow inset is pulled in by half the stroke width. If getScreenValue returned its
        // input, values 28 and 10 would give 23.
        this.shadowPadding =getScreenValue(28)-shadowStrokeWidth/2;
        this.radius = getScreenValue(0);
        this.borderRadius = getScreenValue(0);
        this.borderPadding = getScreenValue(0);
        this.primitiveWidth = getScreenValue(0);
        this.primitiveHeight = getScreenValue(0);

        this.shadowColor = Color.parseColor("#B87F2C");
        this.isLoopBorder=false;
        this.isClipBorder=false;
        this.loopSpeed= DisplayUtil.dip2px(AppContextHolder.appContext, 30.0F);
        this.primitiveSpacing=getScreenValue(12);

    }

    @Override
    public void loadImages() {

        // Only the first live instance loads the assets, while the count is zero; later instances
        // reuse the static bitmaps.
        if (createSum == 0) {
            // The background is scaled with a screen-scaled value of 25 before it is stored as the
            // shared tile.
            TileBitmap = zoomBitmap("frame/hw_05/bg.jpg",getScreenValue(25));
            // Position in this array, not the file number, decides which entry createFrameSticker
            // reads at each index.
            StickerBitmaps=new Bitmap[]{
             getImageFromAssets("frame/hw_05/01.webp"),
             getImageFromAssets("frame/hw_05/02.webp"),
             getImageFromAssets("frame/hw_05/04.webp"),
             getImageFromAssets("frame/hw_05/03.webp"),
             getImageFromAssets("frame/hw_05/05.webp")
            };
        }
        // The tile is assigned only when isExistBmp accepts the shared bitmap.
        if (isExistBmp(TileBitmap)){
            this.tileBitmap=TileBitmap;
        }
        createSum++;
    }

    @Override
    public void createFrameSticker() {
        // Clearing the list first stops repeated calls from stacking duplicate stickers.
        frameStickers.clear();
        // Each call passes a bitmap, a gravity anchor, the two values given to setImage, and x/y
        // offsets from that anchor, all scaled by getScreenValue inside getSticker.
        frameStickers.add(getSticker(StickerBitmaps[0],Gravity.TOP|Gravity.CENTER_HORIZONTAL,70, 36,-1,4));
        frameStickers.add(getSticker(StickerBitmaps[1],Gravity.RIGHT|Gravity.CENTER_VERTICAL,60, 107,3,-1));
        frameStickers.add(getSticker(StickerBitmaps[2],Gravity.BOTTOM|Gravity.LEFT,75, 54,24,10));
        frameStickers.add(getSticker(StickerBitmaps[3],Gravity.BOTTOM|Gravity.LEFT,33, 163,8,8));
        frameStickers.add(getSticker(StickerBitmaps[4],Gravity.BOTTOM|Gravity.RIGHT,77, 57,11,8));

    }
    /**
     * Builds a sticker anchored within frameWidth by frameHeight at the given gravity. Its
     * setImage values and offsets are first converted with getScreenValue.
     */
    private  FrameSticker getSticker(Bitmap bitmap,int gravity,int x,int y,int offX,int offY){
        FrameSticker frameSticker=new FrameSticker();
        int offsetX=getScreenValue(offX);
        int offsetY=getScreenValue(offY);
        frameSticker.setImage(bitmap,getScreenValue(x),getScreenValue(y)).setFatherSize(frameWidth, frameHeight)
                .setGravity(gravity,offsetX,offsetY).build();
        return  frameSticker;
    }



    @Override
    public void onRelease() {


        // When the count returns to zero, both the tile and the sticker bitmaps are freed and set
        // to null. A later loadImages then reloads them.
        createSum--;
        //final release data
        if (createSum == 0) {

            releaseBitmaps(TileBitmap);
            TileBitmap = null;

            releaseBitmaps(StickerBitmaps);
            StickerBitmaps=null;

        }
    }

    @Override
    public void createBorderPrimitives() {

    }
    public PumpkinHWMaskFramePart() {
        super();

    }

    public PumpkinHWMaskFramePart(int imgResourceId, long startTime, long duration, float canvasWidth, float canvasHeight) {
        super(imgResourceId, startTime, duration, canvasWidth, canvasHeight);
    }
}
