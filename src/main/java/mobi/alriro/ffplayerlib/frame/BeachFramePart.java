/*
 * Builds a fixed beach-themed frame from eleven AnimImages. Four opaque strips along the canvas
 * edges are generated at build time, and seven asset images are placed at set spots. Each full set
 * lives 10000 ms. onTouch calls addAnimImage on every touch: a set is built when none exists yet
 * and again each time the elapsed time reaches index*10000−1000. Asset bitmaps are static and
 * shared, loaded for the first registered instance and recycled when delCreateObjectRecord returns
 * true. The strip slots are overwritten on each rebuild.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BeachFramePart  extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "frame/beach/beach_1.webp",
            "frame/beach/beach_2.webp",
            "frame/beach/beach_3.webp",
            "frame/beach/beach_4.webp",
            "frame/beach/beach_5.webp",
            "frame/beach/beach_6.webp",
            "frame/beach/beach_7.webp",
    };

    // first 4 slots hold the generated border strips, the rest the asset images
    private static Bitmap[] bmps = new Bitmap[paths.length + 4];

    /**
     * Stays null until the first build and afterwards points at the last image of the latest set.
     * Its nullness is what triggers the first build.
     */
    private AnimImage animImage;
    /**
     * Strip thickness of 15 dp. As a field initializer it runs after super(cx, duration), so
     * context is already set.
     */
    private int linearWhite = DisplayUtil.dip2px(context,15);
    /**
     * Number of sets built so far, which sets the next rebuild threshold.
     */
    int index = 0;


    private boolean isFirst = true;


    public BeachFramePart(Context cx, long duration) {
        super(cx, duration);
        if(addCreateObjectRecord(BeachFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // The asset images go after the four strip slots.
                bmps[i + 4] = getImageFromAssets(paths[i]);
            }
        }
    }

    @SuppressLint("AnimatorKeep")
    private void  addAnimImage(long offsetTime,boolean isNew) {
        if(bmps == null ){
            return;
        }
        // index is raised before building, so after the first set the next rebuild comes at 9000
        // ms elapsed, then at 19000 ms.
        if (animImage == null || isNew) {
            index++;
            animImage = new AnimImage(context);
            // Vertical strip, linearWhite wide and canvasHeight tall. The horizontal strip below
            // is canvasWidth by linearWhite.
            Bitmap colorBgBitmap = Bitmap.createBitmap(linearWhite,(int)canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(colorBgBitmap);
            canvas.drawColor(0xfffff9db);

            Bitmap colorBgBitmapH = Bitmap.createBitmap((int)canvasWidth,linearWhite, Bitmap.Config.ARGB_8888);
            Canvas canvasHH = new Canvas(colorBgBitmapH);
            canvasHH.drawColor(0xfffff9db);

            // Left and right share one bitmap, and top and bottom share the other.
            bmps[0] = colorBgBitmap;
            bmps[1] = colorBgBitmapH;
            bmps[2] = colorBgBitmap;
            bmps[3] = colorBgBitmapH;

            for(int i = 0; i < bmps.length; i++) {
                // Each slot gets its own AnimImage. The field ends up holding the one for the last
                // slot.
                animImage = new AnimImage(context);
                List<Bitmap> bmpList = new ArrayList<>();
                bmpList.add(bmps[i]);
                animImage.setImages(bmpList);
                animImage.setBmpIndex(0);

                // This default is overridden in every branch below. The array has 11 slots and
                // branches 0 to 10 cover them all.
                animImage.setShowWidth(canvasWidth/10);
                animImage.setStartTime(offsetTime);
                animImage.setEndTime(offsetTime + 10000);
                animImage.setAlpha(255);

                List<ValueAnimator> animatorList = new ArrayList<>();
                // Animates alpha from 255 to 255 over 1800 ms, so the image stays fully opaque.
                ObjectAnimator oaShowT = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
                setAnim(oaShowT,1800);
                animatorList.add(oaShowT);

                animImage.setAnimators(animatorList);
                // Slots 0 to 3 put the strips on the left, top, right and bottom edges.
                if (i == 0) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(linearWhite);
                } else if(i == 1) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(canvasWidth);
                }else if (i == 2) {
                    animImage.setX(canvasWidth - linearWhite);
                    animImage.setY(0);
                    animImage.setShowWidth(linearWhite);
                } else if (i == 3) {
                    animImage.setX(0);
                    animImage.setY(canvasHeight - linearWhite);
                    animImage.setShowWidth(canvasWidth);
                } else if (i == 4) {
                    animImage.setX(canvasWidth * 0.85f );
                    animImage.setRotate(180);
                    animImage.setY(linearWhite * 0.3f + DisplayUtil.dip2px(context,11));
                    // Each width is written as a difference that reduces to a plain dp value. Here
                    // it is (0.6w+17dp)−0.6w = 17 dp, and likewise 53, 23, 64, 14 and 22 dp for
                    // slots 6 to 10.
                    animImage.setShowWidth((canvasWidth * 0.6f +DisplayUtil.dip2px(context,17)) - (canvasWidth * 0.6f));
                }else if(i == 5) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(DisplayUtil.dip2px(context,64));
                }  else if(i == 6) {
                    animImage.setX(canvasWidth- DisplayUtil.dip2px(context,53));
                    animImage.setY(canvasHeight-DisplayUtil.dip2px(context,63));
                    animImage.setShowWidth(canvasWidth - (canvasWidth - DisplayUtil.dip2px(context,53)));
                } else if(i == 7) {
                    animImage.setX(canvasWidth * 0.35f);
                    animImage.setY(canvasHeight - DisplayUtil.dip2px(context,28) - linearWhite/2);
                    animImage.setShowWidth((canvasWidth*0.431f) - (canvasWidth*0.431f-DisplayUtil.dip2px(context,23)));
                }else if(i == 8) {
                    animImage.setX(canvasWidth * 0.62f);
                    animImage.setY(canvasHeight - DisplayUtil.dip2px(context,20) - (linearWhite * 0.3f));
                    animImage.setShowWidth((canvasWidth*0.62f +DisplayUtil.dip2px(context,64)) - canvasWidth*0.62f);
                } else if(i == 9) {
                    animImage.setX(linearWhite * 0.3f);
                    animImage.setY((float) (canvasHeight * 0.53));
                    animImage.setShowWidth((linearWhite * 0.3f + DisplayUtil.dip2px(context,14)) - (linearWhite * 0.3f));
                }else if(i == 10) {
                    animImage.setX(canvasWidth * 0.45f);
                    animImage.setY(linearWhite/2);
                    animImage.setShowWidth((canvasWidth*0.379f +DisplayUtil.dip2px(context,22)) - canvasWidth*0.379f);
                }
                animImages.add(animImage);
            }
        }
    }

    /**
     * Plays once with ease-in-out timing, for the given number of ms.
     */
    private void setAnim(ValueAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Scales against a 1080 reference. For example, with canvasWidth 720,
     * getIWidthFromRelative(540) gives round(720×0.5) = 360.
     */
    public float getFHeightFromRelative(float v) {
        return canvasHeight * (v / 1080.0f);
    }

    public float getFWidthFromRelative(float v) {
        return canvasWidth * (v / 1080.0f);
    }

    /**
     * Returns the same unrounded float as getFHeightFromRelative.
     */
    public float getIHeightFromRelative(float v) {
        return canvasHeight * (v / 1080.0f);
    }
    public int getIWidthFromRelative(float v) {
        return Math.round(canvasWidth * (v / 1080.0f));
    }

    @Override
    public void onRelease() {
        // Nulling the slots after recycling also drops the strip bitmaps from the shared array.
        if(delCreateObjectRecord(BeachFramePart.class)) {
            for(Bitmap b:bmps){
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i] = null;
            }
        }
    }

    /**
     * The offset passed on is the elapsed time since startTime. With index 1, elapsed 8999 adds
     * nothing, while 9000 builds a new set that starts 1000 ms before the first one's 10000 ms
     * lifetime ends.
     */
    @Override
    public void onTouch(float x, float y, long lastAddTime) {
        // rebuild the frame shortly before each 10 second segment ends
        addAnimImage(lastAddTime - startTime,lastAddTime -startTime>=index*10000-1000);
    }

    @Override
    public int hashCode() {
        return -1453036291;
    }
}
