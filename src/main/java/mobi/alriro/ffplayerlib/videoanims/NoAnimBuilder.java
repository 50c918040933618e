/*
 * Resets the part's crop to no offset and scale 1 and adds no animators, so seeking this builder
 * changes nothing.
 */
package mobi.alriro.ffplayerlib.videoanims;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class NoAnimBuilder extends VideoAnimBuilder {
    @Override
    public void builder(VideoPart videoPart) {
        videoPart.setTranslateXCrop( 0.0f);
        videoPart.setTranslateYCrop( 0.0f);
        videoPart.setScaleCrop(1.0f);
    }
}
