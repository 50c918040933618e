/*
 * Shows a dialog with the supplied bitmap and two buttons, and forwards button clicks to a
 * ConnectWifiListener. The dialog owns the bitmap. The wrapper installed by setOnDismissListener
 * recycles it after the caller's dismiss callback runs, so this cleanup happens only once a
 * dismiss listener, even a null one, has been set through that method.
 */
package com.renravo.clipcut.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

public class ConnectWifiDialog extends Dialog {

    public interface ConnectWifiListener {
        void onClickConnWifi();

        void onClickCancel();
    }

    private ConnectWifiListener listener;
    /**
     * Drawn in image_wifi. It is set to null after recycling, so a second dismiss does not touch
     * it again.
     */
    private Bitmap bitmap;

    public ConnectWifiDialog(Context context, int theme, Bitmap bitmap) {
        super(context, theme);
        this.bitmap = bitmap;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss(dialog);
            }
            // The isRecycled check stops a bitmap that the caller already recycled from being
            // recycled twice.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;

        });
    }

    private void initViews() {

        setContentView(R.layout.dialog_connwifi);
        // With a null bitmap the layout is still shown, but no click handlers, fonts or image are
        // set.
        if (this.bitmap == null) {
            return;
        }
        ((View) findViewById(R.id.text_setting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at click time, so setListener may be called before or after the
                // dialog is shown.
                if (listener != null)
                    listener.onClickConnWifi();
            }
        });
        ((View) findViewById(R.id.text_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickCancel();
            }
        });
        // The application font replaces the layout typeface on these three texts only when
        // ClipSysConfig.isChina is false.
        if(!ClipSysConfig.isChina){
            ((TextView) findViewById(R.id.text_top)).setTypeface(ClippingApplication.TextFont);
            ((TextView) findViewById(R.id.text_setting)).setTypeface(ClippingApplication.TextFont);
            ((TextView) findViewById(R.id.text_cancel)).setTypeface(ClippingApplication.TextFont);
        }

        ImageView imageWifi = (ImageView) findViewById(R.id.image_wifi);

        imageWifi.setImageBitmap(bitmap);
    }

    public void setListener(ConnectWifiListener listener) {
        this.listener = listener;
    }


}
