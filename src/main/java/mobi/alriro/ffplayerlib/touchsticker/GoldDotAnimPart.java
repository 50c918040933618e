/*
 * Sprinkles small tinted dots around a touch point that scatter, grow, brighten and fade. onTouch
 * adds ten dots on the first touch, then ten more each time over a fortieth of duration has
 * passed. addAnimImage tints each dot from the colors list, schedules it and scatters it near the
 * touch. It attaches linear size, position and alpha animators plus a decelerating brightness
 * animator. The single static bitmap is loaded and recycled under the create and delete object
 * records.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class GoldDotAnimPart extends AbsTouchAnimPart {
    public GoldDotAnimPart(Context ctx, long duration) {
        super(ctx, duration);
        if (addCreateObjectRecord(GoldDotAnimPart.class)) {
            bmp = getImageFromAssets("touchanim/colorstar/03.webp");
        }
    }

    private static Bitmap bmp;


    /**
     * Six-digit hex RGB strings; one is picked at random for each dot.
     */
    private String[] colors = new String[]{
    
            "FEE253",
    };

    private void addAnimImage(float x, float y, long time) {
        if (bmp == null) {
            return;
        }
        AnimImage img = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bmp);
        img.setImages(imgs);

        int cIndex = random.nextInt(colors.length);
        // Each pair of hex digits becomes a channel from 0 to 1; for example, FE is 254 and gives
        // about 0.996.
        img.setRGB(Integer.valueOf(colors[cIndex].substring(0, 2), 16) / 255f,
                Integer.valueOf(colors[cIndex].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[cIndex].substring(4, 6), 16) / 255f
        );

        long starttime = 0;
        long endtime;

        // With duration 2000, a dot starts 0 to 49 ms after the touch. Subtracting (0 to 99) - 200
        // makes it end duration + 101 to 200 ms after its start.
        starttime = time + random.nextInt((int) duration / 40);
        endtime = this.duration + starttime - (random.nextInt(100) - 200);

        if (this.endTime < this.startTime + endtime) {
            this.endTime = this.startTime + endtime;
        }

        long lasttime = endtime - starttime;

        img.setStartTime(starttime);
        img.setEndTime(endtime);

        int range = getIValueFromRelative(20);


        int dw = getIValueFromRelative(5) + random.nextInt(getIValueFromRelative(5));

        int dh = Math.round((float) dw / img.getWhScale());

        // The jitter of 0 to range - 1 is only ever added, so dots spread toward larger x and y
        // from the centered position.
        img.setX(x  + random.nextInt(range ) - dw / 2);
        img.setY(y  + random.nextInt(range) - dh / 2);

        img.setShowWidth(dw);

        // 设置方向变化
        List<ValueAnimator> anims = new ArrayList<>();

        // Size grows linearly from dw by up to range - 1 over the dot's lifetime.
        ObjectAnimator animSizeGrow = ObjectAnimator.ofFloat(img, "showWidth", new float[]{dw, dw + random.nextInt(range)});
        setAnim(animSizeGrow, lasttime);
        anims.add(animSizeGrow);

        // Each axis drifts by -getIValueFromRelative(50) plus a random value below
        // getIValueFromRelative(100), so a dot can move either way.
        ObjectAnimator animY = ObjectAnimator.ofFloat(img, "y", new float[]{img.getY(), img.getY() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100))});
        setAnim(animY, lasttime);
        anims.add(animY);

        ObjectAnimator animX = ObjectAnimator.ofFloat(img, "x", new float[]{img.getX(), img.getX() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100))});
        setAnim(animX, lasttime);
        anims.add(animX);

        ObjectAnimator alphTest = ObjectAnimator.ofInt(img, "alpha", new int[]{255, 250, 240, 0});
        setAnim(alphTest, lasttime);
        anims.add(alphTest);

        // Brightness rises from 70 to either 80 or 90, with deceleration.
        ObjectAnimator animBright = ObjectAnimator.ofInt(img, "brightness", new int[]{70, (random.nextInt(2) == 0 ? 80 : 90)});
        animBright.setDuration(lasttime);
        animBright.setInterpolator(new DecelerateInterpolator());
        animBright.setRepeatCount(0);
        anims.add(animBright);


        img.setAnimators(anims);

        animImages.add(img);
    }

    private void setAnim(ObjectAnimator animator, long time) {
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -139027091;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldDotAnimPart.class)) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long toucTime) {
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, toucTime - startTime);
            }
            isFirst = false;
            lastAddTime = toucTime;
        }
        // Bursts of ten repeat only when more than duration / 40 has passed; with duration 2000,
        // that is over 50 ms.
        if (Math.abs(toucTime - lastAddTime) > duration/40) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, toucTime - startTime);
            }
            lastAddTime = toucTime;
        }
    }
}
