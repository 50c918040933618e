/*
 * Spawns red-tinted heart sprites, two for each qualifying touch, near the touch point with random
 * jitter, tint, tilt and width. Each sprite fades out through alpha keyframes while its x and y
 * scale rise in steps to a held maximum; it is never moved along a path. The static bitmap array
 * is shared by every instance: it is loaded in the constructor and recycled in onRelease, each
 * only when the record call returns true. Each sprite can push the part's endTime later.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TksDayLoveAnimPart extends AbsTouchAnimPart {
    private static String[] paths = {
            "touchanim/tks_day_love/02.webp",
            "touchanim/tks_day_love/03.webp"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Tints are six-digit RRGGBB hex strings, and one is chosen per sprite.
     */
    private String[] colors = {
            "FF6A6A",
            "CD3333",
            "FF3030",
            "CD2626",
            "FF0000"
    };
    @Override
    public int hashCode() {
        // Every instance reports this same fixed value.
        return 2144432278;
    }

    public TksDayLoveAnimPart(Context context, long duration){
        super(context,duration);

        if(addCreateObjectRecord(TksDayLoveAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(float x , float y , long startTime){
        if(bmps == null){
            return;
        }
        //创建一个AnimImage
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        images.add(bmps[index]);

        animImage.setImages(images);
        int j=random.nextInt(colors.length);
        // Each pair of hex digits becomes a channel value from 0 to 1; for FF6A6A, r is 255/255 =
        // 1.0 and g and b are 106/255, about 0.416.
        float r = Integer.valueOf(colors[j].substring(0,2),16) / 255f;
        float g = Integer.valueOf(colors[j].substring(2,4),16) / 255f;
        float b = Integer.valueOf(colors[j].substring(4,6),16) / 255f;

        animImage.setRGB(r,g,b);
        //设置这个动画组件的开始、结束时间
        long s = startTime;
        // A sprite lasts exactly one duration, with times relative to the part's startTime;
        // endTime is only ever raised.
        long e = startTime + duration;
        if(endTime < this.startTime + e) {
            this.endTime = this.startTime + e;
        }

        long animDuration = e - s;

        animImage.setStartTime(s);
        animImage.setEndTime(e);

        animImage.setAlpha(255);

        int w = getIValueFromRelative(60);
        int h = (int) Math.round(w / animImage.getWhScale());

        int zfx = 0;
        int zfy = 0;
        // Each offset is 0 to 24 pixels with a random sign, so sprites scatter up to 24 pixels
        // around the centred position.
        zfx = random.nextInt(2)==0? -random.nextInt(25): random.nextInt(25);
        zfy = random.nextInt(2)==0? -random.nextInt(25): random.nextInt(25);
        animImage.setX(x - w/2 + zfx);
        animImage.setY(y - h/2 + zfy);

        // The shown width adds 0 to 9 to w, while h was computed from w alone.
        animImage.setShowWidth(w + random.nextInt(10));

        List<ValueAnimator> animators = new ArrayList<>();

        // Eleven alpha keyframes spread evenly over the fade: mostly falling, with a brief rise to
        // 205 midway, and ending fully transparent.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage,"alpha",
                0xFF, 230,200, 180, 150, 100, 205, 150, 100, 30,0);

        // The fade ends 300 ms before the sprite does, so duration must be at least 300 ms,
        // because setDuration throws on a negative value.
        objectAnimator.setDuration(animDuration-300);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animators.add(objectAnimator);

        float res=random.nextInt(2)==0? -random.nextInt(30): random.nextInt(30);
        // With a single value, the animator starts from the property's current value and turns to
        // a random angle of -29 to 29 degrees, playing twice in 50 ms runs.
        ObjectAnimator object =ObjectAnimator.ofFloat(animImage, "rotate", res);
            object.setDuration(50);
            object.setRepeatCount(1);
            object.setRepeatMode(ValueAnimator.RESTART);
            animators.add(object);


        //x轴的缩放
        ObjectAnimator object4 = ObjectAnimator.ofFloat(animImage,"xScale",1f,1.6f,1.1f,2.1f,2.1f,2.1f,2.1f);
        // There are seven keyframes at even fractions: the x scale rises, dips and then reaches
        // 2.1 at the halfway point of the interpolated fraction, where it holds.
        object4.setDuration(animDuration);
        object4.setInterpolator(new AccelerateDecelerateInterpolator());
        animators.add(object4);

        //y轴的缩放
        ObjectAnimator object5 = ObjectAnimator.ofFloat(animImage, "yScale", 1.1f, 1.8f,1.3f,2.3f,2.3f,2.3f,2.3f);
        // The y keyframes follow the same shape, starting at 1.1 and holding 2.3 for the second
        // half.
        object5.setDuration(animDuration);
        object5.setInterpolator(new AccelerateDecelerateInterpolator());
        animators.add(object5);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator va ,long duration){
        va.setDuration(duration);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycling acts on the static array shared by every instance, and only when
        // delCreateObjectRecord returns true.
        if(delCreateObjectRecord(TksDayLoveAnimPart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }

            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long startTime) {
        // The first touch spawns two sprites and sets lastAddTime, so the check below sees no gap
        // and adds none.
        if(isFirst){
            //创建2个AnimImage
            for (int i = 0; i <2; i++) {
                addAnimImage(x,y,startTime - this.startTime);
            }
            isFirst = false;
            lastAddTime = startTime;
        }

        // Any later touch with a different timestamp spawns two more, so spawning is limited only
        // by how often onTouch is called.
        if(Math.abs(startTime - lastAddTime) > 0) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x,y,startTime - this.startTime);
            }
            lastAddTime = startTime;
        }
    }
}
