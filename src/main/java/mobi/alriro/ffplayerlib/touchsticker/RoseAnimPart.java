/*
 * Places a rose sprite at the touch point that fades in, stays opaque and then fades out, adding
 * one sprite per 100 ms of touch time. Sprite times are relative to startTime, while this.endTime
 * is absolute and moves later to cover the last rose. The rose bitmap is static and shared by all
 * instances. It is loaded when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 *  触碰动画
 */
public class RoseAnimPart extends AbsTouchAnimPart {
    private static Bitmap bitmap;
    public RoseAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(RoseAnimPart.class)){
            bitmap = getImageFromAssets("touchanim/rose/touch01.webp");
        }
    }


    @Override
    protected void onTouch(float px, float py, long addTime) {
        if(isFirst){
            addAnimImage(px,py, addTime - startTime);
            isFirst = false;
            lastAddTime = addTime;
        }

        // After the first rose, at most one more is added per 100 ms of touch time.
        if(Math.abs(addTime - lastAddTime) >= 100) {
            addAnimImage(px, py, addTime - startTime);
            lastAddTime = addTime;
        }
    }

    private void addAnimImage(float px, float py,long addTime) {

        if (bitmap == null) return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        list.add(bitmap);
        animImage.setImages(list);

        //设置显示时间
        long playTime = addTime;
        // Each rose lives one and a half times duration with no random spread, for example 1500 ms
        // when duration is 1000.
        long endTime = playTime + duration + duration / 2;
        if(this.endTime < this.startTime + endTime) this.endTime = this.startTime + endTime;

        long fireDuration = endTime - playTime;

        animImage.setStartTime(playTime);
        animImage.setEndTime(endTime);

        int showW = getIValueFromRelative(100);
        int showH = Math.round(showW / animImage.getWhScale());
        animImage.setX(px - showW / 2);
        animImage.setY(py - showH / 2);
        animImage.setShowWidth(showW);


        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        // Ten of eleven keyframes hold alpha at 255, so the drop to 0 takes only the last tenth of
        // this animator's interpolated progress.
        ObjectAnimator cut_alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255,255,255,255,255,255,255,255,255,255,0});
        // The fade-in takes 600 ms and this part takes fireDuration - 600, so the two together
        // span the rose's life; with fireDuration 1500 this part runs 900 ms.
        setAnim(cut_alpha,fireDuration - 600);

        ObjectAnimator show_alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0,255});
        setAnim(show_alpha,600);

        // show_alpha is passed first and cut_alpha second, and only the combined animator is added
        // to the list.
        LinearPlayAnimator alpha_anim = new LinearPlayAnimator(show_alpha,cut_alpha);

        animators.add(alpha_anim);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }



    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }


    @Override
    public void onRelease() {
        if(delCreateObjectRecord(RoseAnimPart.class)){
            // bitmap is reset to null even if it was already recycled.
            if(bitmap != null && !bitmap.isRecycled())bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public int hashCode() {
        // Fixed per class, so all instances share one hash code.
        return 3506511;
    }
}
