/*
 * Uses the same fixed zoom and centred Y offset as the left pan, but X starts at the negated
 * excess times the aspect ratio and rises to zero; length 2000 and ratio 2 give X from -0.2 to 0.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class RightTranAnimBuilder extends VideoAnimBuilder {
    @Override
    public void builder(VideoPart videoPart) {
        float maxScaleCrop = (float) (0.05f * (videoPart.getLengthInTime() / 1000.0) + 1.0);
        videoPart.setScaleCrop(maxScaleCrop);
        float aspectRatio = videoPart.getVideoSource().getAspectRatio();
        float tranX = maxScaleCrop - 1.0f;
        videoPart.setTranslateYCrop(tranX / 2.0f);
        ObjectAnimator translateXCrop = ObjectAnimator.ofFloat(videoPart, "translateXCrop",
                -tranX * aspectRatio, 0.0f);
        setAnimaror(translateXCrop, videoPart);

        this.animators.add(translateXCrop);
    }
}
