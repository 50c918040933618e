/*
 * FrameLayout placeholder: setListener keeps nothing and EditMusicListener declares no methods.
 */
package com.renravo.clipcut.widgets;

import android.widget.FrameLayout;

public class NewEditMusicView extends FrameLayout {

    public void setListener(EditMusicListener listener) {
    }

    protected NewEditMusicView() {
        super(null);
    }

    public interface EditMusicListener {
    }
}
