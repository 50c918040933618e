package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * The tab strip of the gallery-style panels: titles, with the selected one marked by a dot and
 * optionally drawn larger.
 */
public class GalleryTabStrip extends PagerSlidingTabStrip {

    /**
     * Adds nothing; an adapter that implements it is an IconProvider.
     */
    public interface PageIconProvider extends PagerSlidingTabStrip.IconProvider {
    }

    public GalleryTabStrip(Context context) {
        super(context);
    }

    public GalleryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectShowDot(boolean selectShowDot) {
        // The dot is drawn in dispatchDraw, so a redraw is enough.
        this.selectShowDot = selectShowDot;
        invalidate();
    }

    public void setBigTextStyle(boolean bigTextStyle) {
        // Tab styles are not refreshed here; this takes effect on the next selection or style
        // setter.
        this.bigTextStyle = bigTextStyle;
    }

    public void setTabTextSelectColor(int color) {
        setTextSelectColor(color);
    }

    public void setTabTypeface(Typeface typeface, int style) {
        setTypeface(typeface, style);
    }
}
