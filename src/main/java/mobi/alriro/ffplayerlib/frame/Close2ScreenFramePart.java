/*
 * Builds a closing-curtain transition from two blurred masks that span the full height. The left
 * mask's right edge moves from 0 to 0.50, and the right mask's left edge moves from 1.0 to 0.50.
 * Both are driven by ObjectAnimators on their ratio properties, decelerating over 2000 ms, so they
 * meet at the middle.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

public class Close2ScreenFramePart extends MovieScreenFramePart {

    public Close2ScreenFramePart() {
        this(0, 0L, 0L, 0f, 0f);
    }

    /**
     * Shared animator setup: a fixed length, decelerating, and played once with no repeats.
     */
    private void setAnim(ValueAnimator a, long d){
        a.setDuration(d);
        a.setInterpolator(new DecelerateInterpolator());
        a.setRepeatCount(0);
    }

    @Override
    public void onBuild(List<ScreenMask> masks) {
        ScreenMask mask = new ScreenMask();
        mask.setXStartRatio(0f);
        mask.setYStartRatio(0f);
        mask.setYEndRatio(1.0f);

        ObjectAnimator a1 = ObjectAnimator.ofFloat(mask,"xEndRatio",0f,0.50f);
        long duration = 2000;
        setAnim(a1,duration);
        mask.setAnimators(a1);
        masks.add(mask);
        mask.setBlur(true);

        mask = new ScreenMask();
        mask.setXEndRatio(1.0f);
        mask.setYStartRatio(0f);
        mask.setYEndRatio(1.0f);

        // Moves the left edge of the right mask from 1.0 to 0.50, so it grows toward the left
        // mask.
        a1 = ObjectAnimator.ofFloat(mask,"xStartRatio",1.0f,0.50f);
        setAnim(a1,duration);
        mask.setAnimators(a1);
        masks.add(mask);
        mask.setBlur(true);
    }

    public Close2ScreenFramePart(int phone, long startTimeMs, long durMs, float frWidth, float frHeight) {
        super(phone, startTimeMs, durMs, frWidth, frHeight);

    }

    @Override
    public FramePart copy() {
        // Keeps this part's phone width and frame size; the second overload takes new times
        // instead of this part's.
        Close2ScreenFramePart part = new Close2ScreenFramePart(
                this.phoneWidth, this.startTime, this.endTime,this.frameWidth,this.frameHeight);
        return part;
    }

    @Override
    public FramePart copy(long startTimeMs, long endTimeMs) {
        Close2ScreenFramePart part = new Close2ScreenFramePart(
                this.phoneWidth, startTimeMs, endTimeMs,this.frameWidth,this.frameHeight);
        return part;
    }

    @Override
    public int hashCode() {
        // A constant, so every instance hashes the same.
        return -513312004;
    }

}
