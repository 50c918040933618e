/*
 * Empty FrameLayout whose only constructor hands its parent a null context.
 */
package com.renravo.clipcut.widgets;

import android.widget.FrameLayout;

public class NewTransitionsView extends FrameLayout {

    protected NewTransitionsView() {
        super(null);

    }
}
