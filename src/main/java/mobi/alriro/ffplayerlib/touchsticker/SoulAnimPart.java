/*
 * Builds the "soul" touch effect: on each qualifying touch it adds three copies of one shared
 * white-tinted image, centred on the touch point, to the inherited animImages list. Each copy gets
 * its own timing, size and animators. onTouch decides when to add a trio and passes times relative
 * to startTime. The three add methods stretch the inherited endTime so that it covers every copy.
 * The bitmap is static, so it is shared by all instances: onRelease frees it, and the constructor
 * loads it, each only when the superclass record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SoulAnimPart extends AbsTouchAnimPart {
    //灵魂分体 -flash

    private static Bitmap bitmap;
    /**
     * Tint colours as six hex digits, in pairs for red, green and blue; one is picked at random
     * per copy.
     */
    private String[] colors = new String[]
            {"FFFFFF"};

    public SoulAnimPart( Context context,long duration) {
        super(context,duration);

        // The bitmap field is static, so it is loaded only when addCreateObjectRecord returns
        // true, not once per instance.
        if(addCreateObjectRecord(SoulAnimPart.class)){
            bitmap = getImageFromAssets("touchanim/soul/01.webp");
        }
    }

    /**
     * Adds the first, largest copy: width 300 relative units, full alpha and brightness target
     * 150, starting at once at the given relative time.
     */
    private void addAnimImage(float x,float y,long lastAddTime){
        if(bitmap == null){return;}
        AnimImage image = new AnimImage(context);
        List<Bitmap> imlist = new ArrayList<>();
        imlist.add(bitmap);
        image.setImages(imlist);
        int rand = random.nextInt(colors.length);
        // Each hex pair is parsed in base 16 and divided by 255, so "FF" gives 255/255 = 1.0f for
        // each channel.
        image.setRGB(Integer.valueOf(colors[rand].substring(0, 2), 16)/255f,Integer.valueOf(colors[rand].substring(2, 4), 16)/255f,
                Integer.valueOf(colors[rand].substring(4, 6), 16)/255f);

        // Times are relative to startTime, while endTime is compared on startTime's scale; with
        // startTime 1000, a touch at 1500 and duration 2000, the relative start is 500,
        // thisEndTime is 2500, and endTime becomes at least 3500.
        long thisEndTime = lastAddTime +duration;
        if(endTime<startTime+thisEndTime){
		endTime = startTime+thisEndTime;
		}
        long thisDurationTime = thisEndTime - lastAddTime;

        image.setStartTime(lastAddTime);
        image.setEndTime(thisEndTime);
        image.setAlpha(255);
        // Subtracting half the width and half the height centres the image on (x, y); the height
        // comes from dividing the width by getWhScale.
        int showWidth = getIValueFromRelative(300);
        int imgH = Math.round((float)showWidth/image.getWhScale());
        image.setX(x-showWidth/2);
        image.setY(y-imgH/2);
        image.setShowWidth(showWidth);


        List<ValueAnimator> listAnim = new ArrayList<>();

        // Given a single value, an ObjectAnimator starts from the property's current value when it
        // starts.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(image, "showWidth",showWidth);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim1.setRepeatMode(ObjectAnimator.REVERSE);
        anim1.setInterpolator(new DecelerateInterpolator());
        // setAnim runs after the repeat settings and sets the repeat count back to 0, so this
        // animator plays once over thisDurationTime.
        setAnim(anim1,thisDurationTime);
        listAnim.add(anim1);

        float upYDis = getIValueFromRelative(40);
        float starty = image.getY();
        float endy  = starty-upYDis;
        // The keyframes go start, up by upYDis, back halfway, four times, so the image bobs upward
        // and settles during its life.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(image, "y", starty,endy,(starty+endy)/2f,
                starty,endy,(starty+endy)/2f,
                starty,endy,(starty+endy)/2f,
                starty,endy,(starty+endy)/2f);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatMode(ObjectAnimator.REVERSE);
        anim2.setInterpolator(new DecelerateInterpolator());
        setAnim(anim2,thisDurationTime);
        listAnim.add(anim2);

        ObjectAnimator anim3 = ObjectAnimator.ofInt(image, "alpha",255);
        anim3.setRepeatCount(ValueAnimator.INFINITE);
        anim3.setRepeatMode(ObjectAnimator.REVERSE);
        anim3.setInterpolator(new DecelerateInterpolator());
        setAnim(anim3,thisDurationTime);
        listAnim.add(anim3);


        // Unlike the others, this animator does not go through setAnim, so it keeps its infinite
        // reverse repeat; it only sets its duration directly.
        ObjectAnimator appearanim = ObjectAnimator.ofInt(image,"brightness",150);
        appearanim.setRepeatCount(ValueAnimator.INFINITE);
        appearanim.setRepeatMode(ObjectAnimator.REVERSE);
        appearanim.setInterpolator(new DecelerateInterpolator());
        appearanim.setDuration(thisDurationTime);
        listAnim.add(appearanim);

        image.setAnimators(listAnim);
        animImages.add(image);
        return;

    }


    /**
     * Second copy: it starts 190 ms later and has width 280, alpha 165 pulsing to 185, brightness
     * 120 and a random rise height.
     */
    private void addAnimImage1(float x,float y,long lastAddTime){
        if(bitmap == null){return;}
        AnimImage image = new AnimImage(context);
        List<Bitmap> imlist = new ArrayList<>();
        imlist.add(bitmap);
        image.setImages(imlist);
        int rand = random.nextInt(colors.length);
        image.setRGB(Integer.valueOf(colors[rand].substring(0, 2), 16)/255f,Integer.valueOf(colors[rand].substring(2, 4), 16)/255f,
                Integer.valueOf(colors[rand].substring(4, 6), 16)/255f);

        // The 190 ms shift comes before thisEndTime is computed, so this copy also lives a full
        // duration and ends 190 ms after the first.
        lastAddTime = lastAddTime + 190;
        long thisEndTime = lastAddTime +duration;
        if(endTime<startTime+thisEndTime){
		endTime = startTime+thisEndTime;
		}
        long thisDurationTime = thisEndTime - lastAddTime;

        image.setStartTime(lastAddTime);
        image.setEndTime(thisEndTime);
        image.setAlpha(165);
        int showWidth = getIValueFromRelative(280);
        int imgH = Math.round((float)showWidth/image.getWhScale());
        image.setX(x-showWidth/2);
        image.setY(y-imgH/2);
        image.setShowWidth(showWidth);


        List<ValueAnimator> listAnim = new ArrayList<>();

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(image, "showWidth",showWidth);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim1.setRepeatMode(ObjectAnimator.REVERSE);
        anim1.setInterpolator(new DecelerateInterpolator());
        setAnim(anim1,thisDurationTime);
        listAnim.add(anim1);

        // The rise is rel(30) minus a random value in [0, rel(28)); if both map one to one, that
        // gives 3 to 30.
        float upYDis = getIValueFromRelative(30)-random.nextInt(getIValueFromRelative(28));
        float starty = image.getY();
        float endy  = starty-upYDis;
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(image, "y", starty,endy,(starty+endy)/2f,
                starty,endy,(starty+endy)/2f,
                starty,endy,(starty+endy)/2f,
                starty,endy,(starty+endy)/2f);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatMode(ObjectAnimator.REVERSE);
        anim2.setInterpolator(new DecelerateInterpolator());
        setAnim(anim2,thisDurationTime);
        listAnim.add(anim2);

        ObjectAnimator anim3 = ObjectAnimator.ofInt(image, "alpha",185);
        anim3.setRepeatCount(ValueAnimator.INFINITE);
        anim3.setRepeatMode(ObjectAnimator.REVERSE);
        anim3.setInterpolator(new DecelerateInterpolator());
        setAnim(anim3,thisDurationTime);
        listAnim.add(anim3);


        ObjectAnimator appearanim = ObjectAnimator.ofInt(image,"brightness",120);
        appearanim.setRepeatCount(ValueAnimator.INFINITE);
        appearanim.setRepeatMode(ObjectAnimator.REVERSE);
        appearanim.setInterpolator(new DecelerateInterpolator());
        appearanim.setDuration(thisDurationTime);
        listAnim.add(appearanim);

        image.setAnimators(listAnim);
        animImages.add(image);
        return;

    }


    /**
     * Third and smallest copy: it starts 360 ms after the first and has width 250, alpha 165 and
     * brightness 70, so the three copies trail behind one another.
     */
    private void addAnimImage2(float x,float y,long lastAddTime){
        if(bitmap == null){return;}
        AnimImage image = new AnimImage(context);
        List<Bitmap> imlist = new ArrayList<>();
        imlist.add(bitmap);
        image.setImages(imlist);
        int rand = random.nextInt(colors.length);
        image.setRGB(Integer.valueOf(colors[rand].substring(0, 2), 16)/255f,Integer.valueOf(colors[rand].substring(2, 4), 16)/255f,
                Integer.valueOf(colors[rand].substring(4, 6), 16)/255f);

        lastAddTime = lastAddTime + 360;
        long thisEndTime = lastAddTime +duration;
        if(endTime<startTime+thisEndTime){
		endTime = startTime+thisEndTime;
		}
        long thisDurationTime = thisEndTime - lastAddTime;

        image.setStartTime(lastAddTime);
        image.setEndTime(thisEndTime);
        image.setAlpha(165);
        int showWidth = getIValueFromRelative(250);
        int imgH = Math.round((float)showWidth/image.getWhScale());
        image.setX(x-showWidth/2);
        image.setY(y-imgH/2);
        image.setShowWidth(showWidth);


        List<ValueAnimator> listAnim = new ArrayList<>();

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(image, "showWidth",showWidth);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim1.setRepeatMode(ObjectAnimator.REVERSE);
        anim1.setInterpolator(new DecelerateInterpolator());
        setAnim(anim1,thisDurationTime);
        listAnim.add(anim1);

        float upYDis = getIValueFromRelative(30)-random.nextInt(getIValueFromRelative(28));
        float starty = image.getY();
        float endy  = starty-upYDis;
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(image, "y", starty,endy,(starty+endy)/2f,
                starty,endy,(starty+endy)/2f,
                starty,endy,(starty+endy)/2f,
                starty,endy,(starty+endy)/2f);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatMode(ObjectAnimator.REVERSE);
        anim2.setInterpolator(new DecelerateInterpolator());
        setAnim(anim2,thisDurationTime);
        listAnim.add(anim2);

        ObjectAnimator anim3 = ObjectAnimator.ofInt(image, "alpha",165);
        anim3.setRepeatCount(ValueAnimator.INFINITE);
        anim3.setRepeatMode(ObjectAnimator.REVERSE);
        anim3.setInterpolator(new DecelerateInterpolator());
        setAnim(anim3,thisDurationTime);
        listAnim.add(anim3);


        ObjectAnimator appearanim = ObjectAnimator.ofInt(image,"brightness",70);
        appearanim.setRepeatCount(ValueAnimator.INFINITE);
        appearanim.setRepeatMode(ObjectAnimator.REVERSE);
        appearanim.setInterpolator(new DecelerateInterpolator());
        appearanim.setDuration(thisDurationTime);
        listAnim.add(appearanim);

        image.setAnimators(listAnim);
        animImages.add(image);
        return;

    }




    /**
     * Sets the duration, a decelerating curve and zero repeats; any repeat count set before this
     * call is replaced.
     */
    private void setAnim(ObjectAnimator anima,long thisDurationTime ){
        anima.setDuration(thisDurationTime);
        anima.setInterpolator(new DecelerateInterpolator());
        anima.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // The shared bitmap is recycled and cleared only when delCreateObjectRecord returns true,
        // so other instances that are still running keep using it.
        if(delCreateObjectRecord(SoulAnimPart.class)){
            if(bitmap != null && !bitmap.isRecycled()){
		    bitmap.recycle();
                bitmap = null;
            }
        }

    }

    @Override
    protected void onTouch(float x, float y, long lastAddTime) {
        // On the first touch, a trio is added and lastAddTime is recorded; the check below then
        // sees a gap of 0 and adds nothing more on this call.
        if(isFirst){
            addAnimImage(x,y,lastAddTime - startTime);
            addAnimImage1(x,y,lastAddTime - startTime);
            addAnimImage2(x,y,lastAddTime - startTime);
            isFirst = false;
            this.lastAddTime = lastAddTime;
        }

        // Later touches add a trio only when more than duration/100 ms has passed; with duration
        // 3000, that is 30 ms. With integer division, a duration under 100 gives 0, so any time
        // change is enough.
        if(Math.abs(lastAddTime - this.lastAddTime)>duration/100){
            addAnimImage(x,y,lastAddTime- startTime);
            addAnimImage1(x,y,lastAddTime- startTime);
            addAnimImage2(x,y,lastAddTime- startTime);

            this.lastAddTime = lastAddTime;
        }



    }

    @Override
    public int hashCode() {
        // Returns the same constant for every instance of this class.
        return 345912535;
    }
}
