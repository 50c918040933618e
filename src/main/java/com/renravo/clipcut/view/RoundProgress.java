/*
 * A View subclass that only forwards its three constructors to View, adding no drawing, measuring
 * or state of its own.
 */
package com.renravo.clipcut.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgress extends View {


    public RoundProgress(Context context) {
        super(context);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RoundProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }




}
