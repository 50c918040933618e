/*
 * Animates the part's scale from 1 up to 1 plus 0.05 per 1000 units of length through the shared
 * looping setup; for example, length 6000 runs from 1.0 to 1.3.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class ZoomBigAnimBuilder extends VideoAnimBuilder {

    @Override
    public void builder(VideoPart videoPart) {
        float maxScaleCrop = (float) (0.05f * (videoPart.getLengthInTime() / 1000.0) + 1.0);
        ObjectAnimator scaleCrop = ObjectAnimator.ofFloat(videoPart, "scaleCrop", 1.0f, maxScaleCrop);
        setAnimaror(scaleCrop, videoPart);
        this.animators.add(scaleCrop);
    }

}
