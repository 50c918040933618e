/*
 * Fixes the zoom at 1 plus 0.05 per 1000 units of length and holds Y midway at half the excess,
 * then pans only X from aspect ratio times the excess down to zero; length 2000 and ratio 2 give
 * scale 1.1, Y 0.05 and X from 0.2 to 0.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class LeftTranAnimBuilder extends VideoAnimBuilder {
    @Override
    public void builder(VideoPart videoPart) {
        float maxScaleCrop = (float) (0.05f * (videoPart.getLengthInTime() / 1000.0) + 1.0);
        videoPart.setScaleCrop(maxScaleCrop);
        float aspectRatio = videoPart.getVideoSource().getAspectRatio();
        float f = maxScaleCrop - 1.0f;
        videoPart.setTranslateYCrop(f / 2.0f);
        ObjectAnimator translateXCrop = ObjectAnimator.ofFloat(videoPart, "translateXCrop",
                aspectRatio * f, 0.0f);
        setAnimaror(translateXCrop, videoPart);
        this.animators.add(translateXCrop);
    }
}
