/*
 * Each subclass's builder sets crop values on a VideoPart and fills the shared animators list with
 * looping linear animators. setCurrentPlayTime later seeks all of them to one play position, so
 * the values follow playback rather than a running clock. Two static helpers map
 * VideoAnimBuilderType to a builder and a builder class back to the type.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.part.VideoPart;

public abstract class VideoAnimBuilder {
    /**
     * builder appends to this list without clearing it, so a second builder call on the same
     * instance leaves both sets of animators being seeked.
     */
    protected List<ValueAnimator> animators = new ArrayList<>();

    public abstract void builder(VideoPart part);

    /**
     * Returns null for NONE and for any unlisted type, so callers must handle null; the result has
     * no animators until builder is called.
     */
    public static VideoAnimBuilder CreateAnimBuilderByType(VideoAnimBuilderType type) {
        VideoAnimBuilder videoAnimBuilder = null;
        switch (type) {
            case NONE:

                break;
            case LEFT:
                videoAnimBuilder = new LeftTranAnimBuilder();
                break;
            case RIGHT:
                videoAnimBuilder = new RightTranAnimBuilder();
                break;
            case LEFT_TOP:
                videoAnimBuilder = new LeftTopTranAnimBuilder();
                break;
            case RIGHT_BOTTOM:
                videoAnimBuilder = new RightBottomTranAnimBuilder();
                break;
            case ZOOM_BIG:
                videoAnimBuilder = new ZoomBigAnimBuilder();
                break;
            case ZOOM_MIN:
                videoAnimBuilder = new ZoomMinAnimBuilder();
                break;
            default:

                break;
        }
        return videoAnimBuilder;
    }


    /**
     * Matches the exact class only, so NoAnimBuilder, subclasses of the listed builders and any
     * other class all map to NONE.
     */
    public static VideoAnimBuilderType GetAnimBuilderType(Class<? extends VideoAnimBuilder> cls) {
        VideoAnimBuilderType type = VideoAnimBuilderType.NONE;
        if (cls == LeftTranAnimBuilder.class) {
            type = VideoAnimBuilderType.LEFT;
        } else if (cls == RightTranAnimBuilder.class) {
            type = VideoAnimBuilderType.RIGHT;
        } else if (cls == LeftTopTranAnimBuilder.class) {
            type = VideoAnimBuilderType.LEFT_TOP;
        } else if (cls == RightBottomTranAnimBuilder.class) {
            type = VideoAnimBuilderType.RIGHT_BOTTOM;
        } else if (cls == ZoomBigAnimBuilder.class) {
            type = VideoAnimBuilderType.ZOOM_BIG;
        } else if (cls == ZoomMinAnimBuilder.class) {
            type = VideoAnimBuilderType.ZOOM_MIN;
        }
        return type;
    }

    protected void setAnimaror(ValueAnimator valueAnimator, VideoPart videoPart) {
        // Duration is the part length plus 100, so a length of 4000 gives 4100 and a seek to 4000
        // lands near fraction 0.98 of the first loop. If the sum is not positive, the animator
        // keeps its defaults.
        double dur = videoPart.getLengthInTime() + 100.0;
        if (dur > 0) {
            valueAnimator.setDuration((long) dur);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
    }

    public synchronized void setCurrentPlayTime(long playTime) {
        if (animators != null) {
            try {
                for (ValueAnimator animator : animators) {
                    // Animators whose start delay has not been reached keep their current value.
                    // An exception is printed and skips the rest of the list.
                    if (playTime >= animator.getStartDelay()) {
                        animator.setCurrentPlayTime(playTime - animator.getStartDelay());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
