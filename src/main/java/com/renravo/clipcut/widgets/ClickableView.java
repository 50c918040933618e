/*
 * Lets any implementing type accept a standard View click listener.
 */
package com.renravo.clipcut.widgets;

import android.view.View;

public interface ClickableView {
    void setOnClickListener(View.OnClickListener listener);
}
