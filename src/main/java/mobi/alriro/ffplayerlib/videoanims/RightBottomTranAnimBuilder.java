/*
 * Mirrors the left-top pan: the zoom is the same 1 plus 0.05 per 1000 units of length, but the
 * offset, 1 minus that zoom, is negative, so X (times the aspect ratio) and Y rise from below zero
 * to zero. Length 4000 and ratio 1.5 give X from -0.3 to 0 and Y from -0.2 to 0.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class RightBottomTranAnimBuilder extends VideoAnimBuilder {
    @Override
    public void builder(VideoPart videoPart) {
        float maxScaleCrop = (float) (0.05f * (videoPart.getLengthInTime() / 1000.0) + 1.0);
        videoPart.setScaleCrop(maxScaleCrop);
        float aspectRatio = videoPart.getVideoSource().getAspectRatio();
        float tranY = 1.0f - maxScaleCrop;

        ObjectAnimator translateXCrop = ObjectAnimator.ofFloat(videoPart, "translateXCrop",
                aspectRatio * tranY, 0.0f);
        setAnimaror(translateXCrop, videoPart);

        ObjectAnimator translateYCrop = ObjectAnimator.ofFloat(videoPart, "translateYCrop",
                tranY, 0.0f);
        setAnimaror(translateYCrop, videoPart);

        this.animators.add(translateXCrop);
        this.animators.add(translateYCrop);
    }
}
