/*
 * Wraps a VideoPart with the numbers needed to lay it out in a thumbnail strip. Its width comes
 * from the thumbnail count and size, and its head-transition queries tolerate a part without a
 * transition.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;

import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PartShowHandler {
    private Context context;

    private VideoPart videoPart;
    private int index, offset, scale;
    private boolean hasOffset;

    /**
     * index thumbnails, each scale pixels wide, show the part in the strip.
     */
    public PartShowHandler(Context context, VideoPart videoPart, int index, int scale) {
        this.context = context;
        this.videoPart = videoPart;
        this.index = index;
        this.scale = scale;
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public int getStartOffset() {
        if (hasOffset) {
            return offset;
        } else {
            return 0;
        }
    }

    /**
     * Width is thumbnail count times thumbnail width plus a 6 dp margin, with offset added only
     * when hasOffset is set; index 5 and scale 40 give 200 px plus the converted margin.
     */
    public int getPartWidth() {
        if (hasOffset) {
            return index * scale + DisplayUtil.dip2px(context, 6F) + offset;
        } else {
            return index * scale + DisplayUtil.dip2px(context, 6F);
        }
    }

    public VideoTransition getHeadTransition() {
        if (videoPart != null) {
            return videoPart.getHeadTransition();
        }
        return null;
    }

    public int getFrameCount() {
        return videoPart.getFrameLength();
    }

    //头部转场效果的转场时间
    public long getHeadTransitionDuration() {
        // Returns 0 when the part has no head transition, so callers can add the result without a
        // null check.
        VideoTransition trans = videoPart.getHeadTransition();
        if (trans != null) {
            return trans.getDuration();
        } else {
            return 0L;
        }
    }

    @Override
    public String toString() {
        return videoPart != null ? videoPart.toString() : "part_show_handler_def";
    }
}
