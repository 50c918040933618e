/*
 * Sends image sprites flying outward from near the canvas centre, two per qualifying touch, each
 * along a random angle while growing from a small width to full width. Eight bitmaps are loaded
 * into the static bmps list when addCreateObjectRecord allows, and each is paired with zoom limits
 * in an EnhanceBitmap. onTouch picks random entries and calls addAnimImage. That method writes a
 * trajectory into the chosen entry, reads it back to build x, y and showWidth animators, and
 * appends the new AnimImage to the inherited animImages list. onRelease recycles the shared
 * bitmaps when delCreateObjectRecord allows.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 穿过画面 框
 */
public class PassThroughFramePart extends AbsTouchAnimPart {
    private static String paths[] = {"frame/passthrough/pass_through_0.webp", "frame/passthrough/pass_through_1.webp"
            , "frame/passthrough/pass_through_2.webp", "frame/passthrough/pass_through_3.webp"
            , "frame/passthrough/pass_through_4.webp", "frame/passthrough/pass_through_5.webp"
            , "frame/passthrough/pass_through_6.webp", "frame/passthrough/pass_through_7.webp" };
    /**
     * Static, so all instances draw from and release the same entries, and list indexes match
     * paths indexes. addAnimImage overwrites an entry's angle and points on each use, so those
     * fields hold only the most recent launch of that image.
     */
    private static List<EnhanceBitmap> bmps = new ArrayList<>();
    private boolean isFirst = true;

    public PassThroughFramePart(Context context, long maxTime) {
        super(context, maxTime);
        // The static list is filled only when addCreateObjectRecord returns true; otherwise the
        // existing entries are reused. Each entry has startZoom 0.1 and endZoom 1, except the last
        // three, which end at 1.2, 1.1 and 1.3, and the last of these starts from 0.
        if (addCreateObjectRecord(PassThroughFramePart.class)) {
            EnhanceBitmap enhanceBitmap = new EnhanceBitmap();
            enhanceBitmap.setBitmap(getImageFromAssets(paths[0]));
            enhanceBitmap.setEndZoom(1f);
            enhanceBitmap.setStartZoom(.1f);
            bmps.add(enhanceBitmap);
            enhanceBitmap = new EnhanceBitmap();
            enhanceBitmap.setBitmap(getImageFromAssets(paths[1]));
            enhanceBitmap.setEndZoom(1f);
            enhanceBitmap.setStartZoom(.1f);
            bmps.add(enhanceBitmap);
            enhanceBitmap = new EnhanceBitmap();
            enhanceBitmap.setBitmap(getImageFromAssets(paths[2]));
            enhanceBitmap.setEndZoom(1f);
            enhanceBitmap.setStartZoom(.1f);
            bmps.add(enhanceBitmap);
            enhanceBitmap = new EnhanceBitmap();
            enhanceBitmap.setBitmap(getImageFromAssets(paths[3]));
            enhanceBitmap.setEndZoom(1f);
            enhanceBitmap.setStartZoom(0.1f);
            bmps.add(enhanceBitmap);
            enhanceBitmap = new EnhanceBitmap();
            enhanceBitmap.setBitmap(getImageFromAssets(paths[4]));
            enhanceBitmap.setEndZoom(1f);
            enhanceBitmap.setStartZoom(.1f);
            bmps.add(enhanceBitmap);
            enhanceBitmap = new EnhanceBitmap();
            enhanceBitmap.setBitmap(getImageFromAssets(paths[5]));
            enhanceBitmap.setEndZoom(1.2f);
            enhanceBitmap.setStartZoom(.1f);
            bmps.add(enhanceBitmap);
            enhanceBitmap = new EnhanceBitmap();
            enhanceBitmap.setBitmap(getImageFromAssets(paths[6]));
            enhanceBitmap.setEndZoom(1.1f);
            enhanceBitmap.setStartZoom(0.1f);
            bmps.add(enhanceBitmap);
            enhanceBitmap = new EnhanceBitmap();
            enhanceBitmap.setBitmap(getImageFromAssets(paths[7]));
            enhanceBitmap.setEndZoom(1.3f);
            enhanceBitmap.setStartZoom(0.0f);
            bmps.add(enhanceBitmap);
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long offsetTime, int index) {
        //1.添加动画图片
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bts = new ArrayList<>();
        bts.add(bmps.get(index).getBitmap());
        animImage.setImages(bts);
        // Initial placement; the x and y animators below move the image from the computed start
        // point to the end point.
        animImage.setX(random.nextInt((int) canvasWidth));
        animImage.setY(100f);
        animImage.setBmpIndex(0);
        // The base width is a tenth of the canvas width, and the zoom animator scales it: with
        // canvasWidth 1080 it is 108, so zooms 0.1 to 1 grow the image from 10.8 to 108.
        animImage.setShowWidth(canvasWidth / 10);
        animImage.setStartTime(offsetTime);
        animImage.setEndTime(offsetTime + 10000);
        animImage.setAlpha(255);
        // The random angle, 0 to 359 degrees with 0 pointing up and values increasing clockwise,
        // is stored on the shared entry and read back for the start, end and rotation values
        // below.
        bmps.get(index).setAngle(random.nextInt(360));
        // The travel radius is the longer canvas side plus 0.6 of the width, so the end point lies
        // beyond the canvas edge in every direction: on 1080x1920 it is 1920 + 648 = 2568.
        float slash = canvasWidth > canvasHeight ? canvasWidth : canvasHeight;
        //从中心点开始算长度
        slash = slash + canvasWidth / 10 * 6;
        // The start lies canvasWidth/8 from the centre along the angle, and the end lies slash
        // from it. On 1080x1920 with angle 0 the start is (540, 825) and the end (540, -1608), so
        // the image flies straight up off screen.
        bmps.get(index).setStartX((float) (canvasWidth / 2 + canvasWidth / 8 * Math.sin(bmps.get(index).getAngle() * Math.PI / 180)));
        bmps.get(index).setStartY((float) (canvasHeight / 2 - canvasWidth / 8 * Math.cos(bmps.get(index).getAngle() * Math.PI / 180)));
        bmps.get(index).setEndX((float) (canvasWidth / 2 + (slash * Math.sin(bmps.get(index).getAngle() * Math.PI / 180))));
        bmps.get(index).setEndY((float) (canvasHeight / 2 - slash * Math.cos(bmps.get(index).getAngle() * Math.PI / 180)));
        List<ValueAnimator> valueAnimatorList = new ArrayList<>();

        // All three animators use the same 1800 ms linear setup, so position and size change in
        // step.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animImage, "y", new float[]{bmps.get(index).getStartY(), bmps.get(index).getEndY()});
        setAnim(objectAnimator, 1800);
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage, "x", new float[]{bmps.get(index).getStartX(), bmps.get(index).getEndX()});
        setAnim(objectAnimatorX, 1800);
        ObjectAnimator objectAnimatorZoom = ObjectAnimator.ofFloat(animImage, "showWidth"
                , new float[]{animImage.getShowWidth() * bmps.get(index).getStartZoom(), animImage.getShowWidth() * bmps.get(index).getEndZoom()});
        setAnim(objectAnimatorZoom, 1800);

        valueAnimatorList.add(objectAnimator);
        valueAnimatorList.add(objectAnimatorX);
        valueAnimatorList.add(objectAnimatorZoom);
        animImage.setRotate(bmps.get(index).getAngle());

        animImage.setAnimators(valueAnimatorList);
        animImages.add(animImage);
    }

    /**
     * Rotates the bitmap by angle degrees through a Matrix with filtering. When createBitmap
     * returns a new bitmap, the source is recycled, so callers must use only the returned bitmap
     * afterwards.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if(bitmap1 != bitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bitmap1;
    }

    /**
     * Linear timing with no repeats, so each animator runs once at constant speed over the given
     * duration.
     */
    private void setAnim(ObjectAnimator objectAnimator, long time) {
        objectAnimator.setDuration(time);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    /**
     * Returns an integer from min to max inclusive for whole-number bounds: with min 2 and max 5,
     * Math.random() * 4 + 2 lies in [2, 6), and the cast truncates it to 2 through 5.
     */
    public int getRandom(float min, float max) {
        int n = (int) (Math.random() * (max - min + 1) + min);
        return n;
    }

    /**
     * Scales a value given against a 1080 reference to the canvas height: with canvasHeight 1920,
     * 540 becomes 960.
     */
    public float getFHeightFromRelative(float value) {
        return 1f * canvasHeight * (value / 1080f);
    }

    public float getFWidthFromRelative(float value) {
        return 1f * canvasWidth * (value / 1080f);
    }

    public float getIHeightFromRelative(float value) {
        return 1f * canvasHeight * (value / 1080f);
    }

    /**
     * Width scaling rounded to int: with canvasWidth 720, 40 gives 26.67, which rounds to 27.
     */
    public int getIWidthFromRelative(float value) {
        return Math.round(1f * canvasWidth * (value / 1080f));
    }

    @Override
    public void onRelease() {
        // Because bmps is static, recycling depends on delCreateObjectRecord. Once it runs, the
        // list is empty, and onTouch's random.nextInt(bmps.size()) would throw for a bound of 0.
        if (delCreateObjectRecord(PassThroughFramePart.class)) {
            for (int i = 0; i < bmps.size(); i++) {
                if (bmps.get(i).getBitmap() != null) {
                    bmps.get(i).getBitmap().recycle();
                }
                bmps.get(i).setBitmap(null);
            }
            bmps.clear();
        }
    }

    @Override
    public void onTouch(float touchX, float touchY, long timestamp) {
        // Adds two images at once, each from an independently chosen entry that may be the same
        // one, but only when this touch's timestamp differs from the previous touch's by more than
        // 2. lastAddTime is updated on every call, so a run of closely spaced touches adds
        // nothing.
        if (Math.abs(timestamp - lastAddTime) > 2) {
            addAnimImage(timestamp - startTime, random.nextInt(bmps.size()));
            addAnimImage(timestamp-startTime,random.nextInt(bmps.size()));
        }
        lastAddTime = timestamp;
    }

    /**
     * A constant value, so all instances hash equally.
     */
    @Override
    public int hashCode() {
        return -1601863668;
    }

    /**
     * Pairs a shared bitmap with its zoom multipliers for the base show width and with the
     * trajectory last computed for it: an angle in degrees and start and end points in canvas
     * pixels. Both zooms default to 1.
     */
    public class EnhanceBitmap {
        private Bitmap bitmap;
        private int angle = 0;
        private float startX;
        private float startY;
        private float startZoom = 1f;
        private float endX;
        private float endY;
        private float endZoom = 1f;

        public int getAngle() {
            return angle;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public float getEndX() {
            return endX;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public float getEndY() {
            return endY;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        public float getStartX() {
            return startX;
        }

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public float getStartY() {
            return startY;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public float getEndZoom() {
            return endZoom;
        }

        public void setEndZoom(float endZoom) {
            this.endZoom = endZoom;
        }

        public float getStartZoom() {
            return startZoom;
        }

        public void setStartZoom(float startZoom) {
            this.startZoom = startZoom;
        }
    }
}
