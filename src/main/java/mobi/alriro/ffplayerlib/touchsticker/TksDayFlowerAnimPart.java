/*
 * Spawns flower touch-sticker images around each touch point. Every image gets a random bitmap,
 * size, offset and rotation, a lifetime of one and a half times duration, and a fade-in followed
 * by a fade-out. The bitmaps sit in static arrays shared by all instances. The constructor fills
 * those arrays only when addCreateObjectRecord returns true, and onRelease recycles them only when
 * delCreateObjectRecord returns true. onTouch feeds addAnimImage and addAnimImage1, which both
 * extend endTime and append to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TksDayFlowerAnimPart extends AbsTouchAnimPart {
    public TksDayFlowerAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Only when the creation record returns true are the shared static bitmaps decoded from
        // assets, so other instances reuse them.
        if(addCreateObjectRecord(TksDayFlowerAnimPart.class)){
            for(int i=0;i<paths1.length;i++) {
                bmps1[i] = getImageFromAssets(paths1[i]);
            }
            for(int i=0;i<paths2.length;i++) {
                bmps2[i] = getImageFromAssets(paths2[i]);
            }
        }
    }

    protected void onTouch(float x, float y, long curTime) {
        // On the first event both this block and the next run, so the first touch adds three large
        // images and two small ones.
        if (isFirst) {
            addAnimImage(x, y, curTime - startTime);
            addAnimImage1(x,y,curTime-startTime);
            isFirst = false;
            lastAddTime = curTime;
        }
        // For any ordinary time gap this check passes, so each later touch event adds two images
        // from bmps1 and one from bmps2.
        if (Math.abs(curTime - lastAddTime) >= 0) {
            for(int i=0;i<2;i++) {
                addAnimImage(x, y, curTime - startTime);
            }
            addAnimImage1(x,y,curTime-startTime);
            lastAddTime = curTime;
        }
    }

    private static String[] paths1 = new String[]{
            "touchanim/tks_day_flower/01.webp",
            "touchanim/tks_day_flower/02.webp",
            "touchanim/tks_day_flower/04.webp",
            "touchanim/tks_day_flower/05.webp"
    };

    private static String[] paths2 = new String[]{
            "touchanim/tks_day_flower/06.webp",
            "touchanim/tks_day_flower/07.webp"
    };



    private static Bitmap[] bmps1 = new Bitmap[paths1.length];
    private static Bitmap[] bmps2 = new Bitmap[paths2.length];

    private void addAnimImage(float cx, float cy, long lastTime) {
        if (bmps1 == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> bmps = new ArrayList<>();
        int p = random.nextInt(bmps1.length);
        // Re-rolling once when index 3 comes up makes it rarer: index 3 has chance 1/4 × 1/4 =
        // 1/16, and each other index has 1/4 + 1/16 = 5/16.
        if(p==3) p = random.nextInt(bmps1.length);
        bmps.add(bmps1[p]);
        image.setImages(bmps);
        long animStartTime = lastTime;
        // The lifetime is 1.5 × duration; for example, a duration of 2000 makes the image live
        // 3000 ms. endTime is raised to the absolute end of the newest image, so the part lasts
        // until its last image expires.
        long animEndTime = animStartTime + duration +duration/2;
        if (endTime < startTime + animEndTime) {
            endTime = startTime + animEndTime;
        }


        long d = animEndTime - animStartTime;
        image.setStartTime(animStartTime);
        image.setEndTime(animEndTime);

        int w;
        // Indexes 0 to 2 draw at 100 to 129 relative units wide, and index 3 draws at 40 to 59.
        if(p<3){
            w = getIValueFromRelative(100)+getIValueFromRelative(random.nextInt(30));
        } else if(p==3){
            w = getIValueFromRelative(40)+getIValueFromRelative(random.nextInt(20));
        } else {
            w = getIValueFromRelative(50);
        }
        // The height keeps the image's aspect ratio, and it is used only to centre the image
        // vertically.
        int h = Math.round(w / image.getWhScale());

        // The image is centred on the touch, then shifted 0 to 49 relative units in a random
        // direction on each axis.
        image.setX((cx - w / 2)+(random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(50)): getIValueFromRelative(random.nextInt(50))));
        image.setY((cy - h / 2)+(random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(50)): getIValueFromRelative(random.nextInt(50))));
        image.setShowWidth(w);

        List<ValueAnimator> animators = new ArrayList<>();
        // With a single target value and zero duration, the image snaps to a rotation between -99
        // and 99.
        ObjectAnimator objectAnimatorRR = ObjectAnimator.ofFloat(image,"rotate",new float[]{random.nextInt(2)==0?random.nextInt(100):-random.nextInt(100)});
        setAnim(objectAnimatorRR,0);
        animators.add(objectAnimatorRR);

        ObjectAnimator objectAnimatorOpen;
        // Two of the five type values (0 and 1) get a brightness of 45 and a stepped fade. The
        // other three stay fully opaque until their final keyframe.
        int type = random.nextInt(5);
        if(type == 0 || type == 1){
            ObjectAnimator ao1 = ObjectAnimator.ofInt(image,"brightness",new int[]{45});
            ao1.setDuration(0);
            animators.add(ao1);

            objectAnimatorOpen = ObjectAnimator.ofInt(image,"alpha",new int[]{255,255,230,230,200,150,150,130,130,130,0});
            setAnim(objectAnimatorOpen,d-600);
        } else {
            objectAnimatorOpen = ObjectAnimator.ofInt(image,"alpha",new int[]{255,255,255,255,255,255,255,255,255,255,0});
            setAnim(objectAnimatorOpen,d-600);
        }



        // The 600 ms fade-in plus the d-600 ms fade-out add up to the lifetime d, so d must be at
        // least 600 ms.
        ObjectAnimator objectAnimatorOpen1 = ObjectAnimator.ofInt(image,"alpha",new int[]{0,255});
        setAnim(objectAnimatorOpen1,600);

        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(objectAnimatorOpen1,objectAnimatorOpen);
        animators.add(linearPlayAnimator);


        image.setAnimators(animators);
        animImages.add(image);
    }

    private void addAnimImage1(float cx, float cy, long lastTime) {
        if (bmps2 == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> bmps = new ArrayList<>();
        int p = random.nextInt(bmps2.length);
        bmps.add(bmps2[p]);
        image.setImages(bmps);
        long animStartTime = lastTime;
        long animEndTime = animStartTime + duration +duration/2;
        if (endTime < startTime + animEndTime) {
            endTime = startTime + animEndTime;
        }

        long d = animEndTime - animStartTime;
        image.setStartTime(animStartTime);
        image.setEndTime(animEndTime);

        // The random part of the width is drawn in converted pixels below
        // getIValueFromRelative(10), so that value must be positive.
        int w = getIValueFromRelative(40)+random.nextInt(getIValueFromRelative(10));
        int h = Math.round(w / image.getWhScale());

        // Each axis is pushed 75 to 94 relative units away from the touch, with the sign chosen at
        // random, so these small images land around the flowers rather than on them.
        image.setX((cx - w / 2)+(random.nextInt(2) == 0 ? -(getIValueFromRelative(75)+getIValueFromRelative(random.nextInt(20))): getIValueFromRelative(75)+getIValueFromRelative(random.nextInt(20))));
        image.setY((cy - h / 2)+(random.nextInt(2) == 0 ? -(getIValueFromRelative(75)+getIValueFromRelative(random.nextInt(20))): getIValueFromRelative(75)+getIValueFromRelative(random.nextInt(20))));
        image.setShowWidth(w);

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator objectAnimatorRR = ObjectAnimator.ofFloat(image,"rotate",new float[]{random.nextInt(2)==0?random.nextInt(100):-random.nextInt(100)});
        setAnim(objectAnimatorRR,0);
        animators.add(objectAnimatorRR);

        ObjectAnimator objectAnimatorOpen = ObjectAnimator.ofInt(image,"alpha",new int[]{255,255,255,255,255,255,255,255,255,255,0});
        setAnim(objectAnimatorOpen,d-600);

        ObjectAnimator objectAnimatorOpen1 = ObjectAnimator.ofInt(image,"alpha",new int[]{0,255});
        setAnim(objectAnimatorOpen1,600);

        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(objectAnimatorOpen1,objectAnimatorOpen);
        animators.add(linearPlayAnimator);


        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Every animator is linear and plays once, so the keyframe arrays set the fade shape directly.
     */
    private void setAnim(ObjectAnimator animator,long duration){
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled and nulled only when the record reports that this
        // release removes the last reference. A later constructor call then reloads them.
        if(delCreateObjectRecord(TksDayFlowerAnimPart.class)){
            for (Bitmap bmp : bmps1) {
                if(bmp!=null&&!bmp.isRecycled()) bmp.recycle();
            }
            for(int i=0;i<bmps1.length;i++) {
                bmps1[i] = null;
            }

            for (Bitmap bmp : bmps2) {
                if(bmp!=null&&!bmp.isRecycled()) bmp.recycle();
            }
            for(int i=0;i<bmps2.length;i++) {
                bmps2[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so all instances of this class hash alike.
        return -854306177;
    }
}
