/*
 * Spawns bursts of randomly chosen carrot images around touch points. Each image drifts outward,
 * changes width and fades over its own random lifetime. The constructor builds the static path
 * table and, when addCreateObjectRecord allows, decodes the assets into the static bitmap array
 * that every instance shares; onRelease frees that array when delCreateObjectRecord allows.
 * onTouch throttles calls to addAnimImage, which builds each AnimImage with its timing, start box
 * and four linear animators and appends it to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CarrotAnimPart extends AbsTouchAnimPart {
    /**
     * Names 01 to 09 are zero-padded and 10 to 17 are not, so two loops build the paths.
     */
    private static String[] paths = new String[17];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public CarrotAnimPart(Context context, long duration) {
        super(context,duration);
        for(int i=0;i<9;i++){
            paths[i] = "touchanim/carrot/0"+(i+1)+".webp";
        }
        for(int i=9;i<17;i++){
            paths[i] = "touchanim/carrot/"+(i+1)+".webp";
        }
        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise the static
        // array keeps whatever it already holds.
        if(addCreateObjectRecord(CarrotAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }
    private void addAnimImage(float addX, float addY, long startTime){
        if(bmps==null) return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> anim=new ArrayList<Bitmap>();
        int imagePos=random.nextInt(bmps.length);
        anim.add(bmps[imagePos]);
        animImage.setImages(anim);
        //设置时间
        long startRT=startTime+random.nextInt((int)duration/4);
        int tempDiv=random.nextInt((int)duration);
        long endRT= startRT + duration + tempDiv + (duration / 2);
        // endTime is stretched so the part lasts until its latest image ends.
        if(endTime < this.startTime + endRT) endTime= this.startTime + endRT;
        long progressDuration=endRT-startRT;
        animImage.setStartTime(startRT);
        animImage.setEndTime(endRT);
        //设置默认的属性
        animImage.setAlpha(255);
        int tShowWidth = 80;
        // Slots 0 to 9 get a base of 100, slots 13 and 15 get 50, and the rest keep 80, before
        // relative scaling.
        if(imagePos<10){
            tShowWidth = 100;
        }else if(imagePos == 13 || imagePos==15){
            tShowWidth = 50;
        }
        tShowWidth = getIValueFromRelative(tShowWidth);
        float showWidth=tShowWidth;
        int showHeight=Math.round(showWidth/animImage.getWhScale());

        // The start point is drawn from a box of 60 relative units each way around the touch,
        // clipped to the canvas. A box narrower than 1 pixel falls back to 10, so nextInt keeps a
        // positive bound.
        float minx = addX - getFValueFromRelative(60);
        float maxx = addX +getFValueFromRelative(60);
        float miny = addY - getFValueFromRelative(60);
        float maxy = addY + getFValueFromRelative(60);
        if(minx < 0) minx = 0;
        if(maxx > canvasWidth) maxx = canvasWidth;
        if(miny < 0) miny = 0;
        if(maxy > canvasHeight) maxy = canvasHeight;
        int w = (int)(maxx - minx);
        if(w < 1)w = 10;
        int h = (int)(maxy - miny);
        if(h < 1)h = 10;
        animImage.setX(minx + random.nextInt(w)-(tShowWidth / 2));
        animImage.setY(miny + random.nextInt(h)-(showHeight / 2));
        animImage.setShowWidth(showWidth);
        //动画
        List<ValueAnimator> anims=new ArrayList<ValueAnimator>();
        //第一个动画，改变图片大小
        ObjectAnimator animator=ObjectAnimator.ofFloat(animImage,"showWidth",showWidth,getIValueFromRelative(80));
        setAnim(animator,progressDuration);
        anims.add(animator);
        //第二个动画，移动位置
        int anDegree = random.nextInt(getIValueFromRelative(180));
        // The radius lies between the relative 120 and 180, and the two random sign flips can send
        // the offset into any quadrant.
        int r = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(60));
        double offX = r * Math.cos(Math.toRadians(anDegree));
        double offY = r * Math.sin(Math.toRadians(anDegree));
        offX = offX *(random.nextInt(2)==0?-1:1);
        offY = offY *(random.nextInt(2)==0?-1:1);
        animator=ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),animImage.getX()+Math.round(offX));
        setAnim(animator,progressDuration);
        anims.add(animator);
        animator=ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY()+Math.round(offY));
        setAnim(animator,progressDuration);
        anims.add(animator);
        //改变透明度
        animator=ObjectAnimator.ofInt(animImage,"alpha",255,240,230,220,10);
        setAnim(animator,progressDuration);
        anims.add(animator);

        animImage.setAnimators(anims);

        animImages.add(animImage);
    }
    private void setAnim(ObjectAnimator animator,long time){
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease(){
        if(delCreateObjectRecord(CarrotAnimPart.class)){
            for (int i = 0; i < bmps.length; i++) {
                if(bmps[i] != null && !bmps[i].isRecycled()){
                    bmps[i].recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            int addCount = 4;
            for(int i=0;i<addCount;i++){
                addAnimImage(x,y,time-startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // The first touch stamps lastAddTime, so this check sees zero elapsed time then. Later
        // touches add four more images only after more than duration/4, for example over 250 ms
        // for duration 1000.
        if(Math.abs(time - lastAddTime) > duration / 4){
            int addCount = 4;
            for(int i=0;i<addCount;i++){
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same fixed hash.
        return 652959847;
    }
}
