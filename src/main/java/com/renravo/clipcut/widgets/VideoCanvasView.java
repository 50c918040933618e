/*
 * Holds a background listener and hands a canvas listener to a CallbackAdapter. OnCanvasListener
 * is CallbackAdapter.Callback2 under this view's name.
 */
package com.renravo.clipcut.widgets;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.widgets.adapters.AdapterMarker;
import com.renravo.clipcut.widgets.adapters.CallbackAdapter;

public class VideoCanvasView extends FrameLayout{
    private AdapterMarker bgListener;

    public void setBgListener(AdapterMarker listener){
        bgListener = listener;
    }

    private CallbackAdapter adapter;

    protected VideoCanvasView() {
        super(null);
    }

    /**
     * The listener goes straight to adapter.setCallback, and this class keeps no copy of it.
     */
    public void setListener(OnCanvasListener listener) {
        adapter.setCallback(listener);
    }

    public void setTextFace(int id) {
        TextView tv = (TextView) findViewById(id);
        tv.setTypeface(ClippingApplication.TextFont);
    }

    public interface OnCanvasListener extends CallbackAdapter.Callback2 {
    }
}
