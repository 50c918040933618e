package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

/**
 * PartOperateView variant whose disable step leaves the last preset button active.
 */
public class EditTextPartOperateView extends PartOperateView {
    public EditTextPartOperateView(final Context context) {
        super(context);
    }

    public EditTextPartOperateView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPartOperateView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void disableButtons() {
        Log.v("aaaaa",  "hide operation called");
        // The loop stops at size()-1, so the last preset keeps its colour, selection state and
        // click listener. #4DFFFFFF is white at about 30% alpha.
        for (int i = 0; i < presetButtons.size()-1; i++) {
            View v = presetButtons.get(i);
            TextView textView = v.findViewById(R.id.text_view);
            textView.setTextColor(Color.parseColor("#4DFFFFFF"));
            v.setSelected(true);
            v.setOnClickListener(null);
        }
    }

    @Override
    protected void resetButtons() {
        for (View v : presetButtons) {
            TextView textView = v.findViewById(R.id.text_view);
            textView.setTextColor(unselectedColor);
            v.setSelected(false);
            // presetListeners is indexed in parallel with presetButtons. indexOf returns the first
            // match, so a button listed twice gets the first slot's listener.
            v.setOnClickListener(presetListeners.get(presetButtons.indexOf(v)));
        }
    }

    /**
     * Lays the bar out for the newly bound part and shows every preset unselected.
     */
    public void refreshState() {
        updateLayoutWidth();
        resetButtons();
    }

    /**
     * Marks the preset at index as the open one and scrolls the bar to it; the others are reset.
     */
    public void selectOperate(int index) {
        resetButtons();
        View v = presetButtons.get(index);
        TextView textView = v.findViewById(R.id.text_view);
        textView.setTextColor(selectedColor);
        v.setSelected(true);
        scrollToItem(index);
    }

    /**
     * Clears any marked preset and scrolls back to the first button.
     */
    public void reset() {
        resetButtons();
        scrollToItem(0);
    }
}
