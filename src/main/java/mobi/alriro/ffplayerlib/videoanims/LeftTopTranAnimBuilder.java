/*
 * Sets a fixed zoom that grows by 0.05 for every 1000 units of part length, then pans the crop on
 * both axes from a positive offset back to zero, with X scaled by the source aspect ratio. For
 * example, length 4000 and ratio 1.5 give scale 1.2, X from 0.3 to 0 and Y from 0.2 to 0.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class LeftTopTranAnimBuilder extends VideoAnimBuilder {
    @Override
    public void builder(VideoPart videoPart) {
        float maxScaleCrop = (float) (0.05f * (videoPart.getLengthInTime() / 1000.0) + 1.0);
        videoPart.setScaleCrop(maxScaleCrop);
        float aspectRatio = videoPart.getVideoSource().getAspectRatio();
        float f = maxScaleCrop - 1.0f;
        ObjectAnimator translateXCrop = ObjectAnimator.ofFloat(videoPart, "translateXCrop",
                aspectRatio * f, 0.0f);
        setAnimaror(translateXCrop, videoPart);

        ObjectAnimator translateYCrop = ObjectAnimator.ofFloat(videoPart, "translateYCrop",
                f, 0.0f);
        setAnimaror(translateYCrop, videoPart);

        this.animators.add(translateXCrop);
        this.animators.add(translateYCrop);
    }
}
