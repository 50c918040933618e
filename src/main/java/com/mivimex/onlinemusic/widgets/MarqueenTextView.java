/*
 * Adds no behavior to AppCompatTextView. Its three constructors only forward, so the widget can be
 * created in code or inflated from XML.
 */
package com.mivimex.onlinemusic.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueenTextView extends AppCompatTextView {
    public MarqueenTextView(Context context) {
        super(context);
    }

    public MarqueenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
