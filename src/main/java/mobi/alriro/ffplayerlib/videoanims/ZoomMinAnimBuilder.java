/*
 * Reverses the zoom-in: scale runs from 1 plus 0.05 per 1000 units of length down to 1 through the
 * shared looping setup; for example, length 3000 runs from 1.15 to 1.0.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class ZoomMinAnimBuilder extends VideoAnimBuilder {

    @Override
    public void builder(VideoPart videoPart) {
        float maxScaleCrop = (float) (0.05f * (videoPart.getLengthInTime() / 1000.0) + 1.0);
        ObjectAnimator scaleCrop = ObjectAnimator.ofFloat(videoPart, "scaleCrop",maxScaleCrop,1.0f);
        setAnimaror(scaleCrop, videoPart);
        this.animators.add(scaleCrop);
    }
}
