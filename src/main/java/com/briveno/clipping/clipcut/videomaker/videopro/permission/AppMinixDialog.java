/*
 * Builds a permission-explanation dialog entirely in code: a message above a row with a later
 * button followed by a grant button. Clicks only hand the dialog to the listener, which must
 * dismiss it itself, because setCancelable(false) also blocks back presses and outside taps. The
 * setters return this, so the listener and texts can be chained before show().
 */
package com.briveno.clipping.clipcut.videomaker.videopro.permission;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Explains why the permissions are needed, with a grant and a later button. Clicks go to the
 * listener, which decides whether the dialog closes.
 */
public class AppMinixDialog extends Dialog {
    /**
     * Held as fields so that setTextMessage and setGrantButtonMessage can change their text after
     * construction; the later button needs no field.
     */
    private final TextView messageView;
    private final Button grantButton;
    private AppMinixDialogListener listener;

    public AppMinixDialog(Activity activity) {
        super(activity);
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px on each side.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        messageView = new TextView(activity);
        messageView.setText("This app needs storage, camera and microphone permissions to work.");
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        Button laterButton = new Button(activity);
        laterButton.setText("Later");
        // The listener is read at click time, so one set after construction still gets the click;
        // when none is set, the button does nothing.
        laterButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLater(this);
            }
        });
        grantButton = new Button(activity);
        grantButton.setText("Grant");
        grantButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGrant(this);
            }
        });
        buttons.addView(laterButton);
        buttons.addView(grantButton);
        root.addView(buttons);
        setContentView(root);
    }

    public AppMinixDialog setListener(AppMinixDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public AppMinixDialog setTextMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public AppMinixDialog setGrantButtonMessage(String message) {
        grantButton.setText(message);
        return this;
    }
}
