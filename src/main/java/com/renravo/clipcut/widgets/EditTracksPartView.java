/*
 * A part editing panel inflates the base part layout and passes the chosen timed item to its
 * operate bar, which fits its width to that part. A sticker part shows its border and drops its
 * alpha animation while it is chosen, and resetStickerState reverses both. Operate actions reach
 * the caller through the listener handed on by setPartOperateListener.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

public class EditTracksPartView extends FrameLayout {

    public EditTracksPartView(Context context) {
        super(context);
        initViews();
    }

    public EditTracksPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_base_part_edit, this, true);
        // Both constructors inflate and look up the bar here, so setPart and
        // setPartOperateListener can use it right away.
        partOperateView = (PartOperateView) findViewById(R.id.part_operate);
    }

    private PartOperateView partOperateView;

    private TimedItem part;

    public TimedItem getPart() {
        return part;
    }

    public void setPart(TimedItem part) {
        this.part = part;
        // The bar gets the part before its width is updated, so the width is worked out for this
        // part.
        partOperateView.setPart(part);
        partOperateView.updateLayoutWidth();
        // Any other kind of timed item is stored and shown without a change to its look.
        if(part instanceof VideoSticker){
            ((VideoSticker) part).setShowBorder(true);
            ((VideoSticker) part).setShowAlphaAnim(false);
        }
    }

    /**
     * Undoes what setPart turned on for a sticker; for other items, or when no part is set, it
     * does nothing.
     */
    public void resetStickerState(){
        if(part instanceof VideoSticker){
            ((VideoSticker) part).setShowBorder(false);
            ((VideoSticker) part).setShowAlphaAnim(true);
        }
    }

    public void setPartOperateListener(PartOperateView.PartOperateListener listener) {
        partOperateView.setPartOperateListener(listener);
    }
}
