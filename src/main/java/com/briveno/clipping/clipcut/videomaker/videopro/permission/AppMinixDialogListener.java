package com.briveno.clipping.clipcut.videomaker.videopro.permission;

import android.app.Dialog;

/**
 * Answers of the permission dialog: grant asks again (or opens Settings), later puts it off.
 */
public interface AppMinixDialogListener {
    /**
     * The dialog stays open unless the implementation dismisses it.
     */
    void onGrant(Dialog dialog);

    void onLater(Dialog dialog);
}
