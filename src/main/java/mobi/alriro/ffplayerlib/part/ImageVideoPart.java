/*
 * Video part over a still-image frame source that sets minTime to 500 and clones itself by copying
 * every editing setting onto a new part over the same source.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.ImageFrameSource;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;

public class ImageVideoPart extends VideoPart {

    public ImageVideoPart(VideoSource videoSource, long lengthInTime) {
        // The frame count is the length divided by the source frame rate, truncated to int: length
        // 3000 and rate 50 pass 0 and 60 to the base constructor.
        super(videoSource, 0, (int) (lengthInTime / videoSource.getFrameRate()));
        minTime = 500;
    }

    public ImageVideoPart(ImageFrameSource imageFrameSource) {
        super(imageFrameSource);
        minTime = 500;
    }

    @Override
    protected VideoPartMemento createMementoObject() {
        return new ImageVideoPartMemento();
    }

    @Override
    public VideoPart clone() {
        // Requires the source to be an ImageFrameSource, or the cast throws. The filter list is
        // cloned while aloneFilter and the animation builder are shared with the original; the
        // frame range is set after the other settings.
        VideoPart v = new ImageVideoPart((ImageFrameSource) this.videoSource);
        v.aloneFilter = this.aloneFilter;
        v.setPlaySpeedMultiple(this.playSpeedMultiple);
        v.setMirror(this.mirror);
        v.setFlip(this.flip);
        v.setRotate(this.rotate);
        v.setVideoPartFilters(this.videoPartFilters.clone());
        v.setScaleCrop(this.scaleCrop);
        v.setTranslateXCrop(this.translateXCrop);
        v.setTranslateYCrop(this.translateYCrop);
        v.setRotateZCrop(this.rotateZCrop);
        v.setRotateXCrop(this.rotateXCrop);
        v.setRotateYCrop(this.rotateYCrop);
        v.translateXVideo = this.translateXVideo;
        v.translateYVideo = this.translateYVideo;
        v.scaleVideo = this.scaleVideo;
        v.videoAnimBuilder = this.videoAnimBuilder;
        v.setFrameRange(this.startFrameIndex, this.endFrameIndex);
        v.endTransSeekFrameSum = this.endTransSeekFrameSum;
        return v;
    }
}
