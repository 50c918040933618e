/*
 * Shows a dialog that offers a Wi-Fi connect action or a cancel action next to a caller-supplied
 * bitmap, and reports taps through ConnWifiInterface. The layout is built in onCreate, and the
 * buttons forward to whatever listener setConnWifiListener has stored at the time of the tap. Once
 * the dialog is dismissed it recycles the bitmap, but only if a dismiss listener was installed
 * through this class's setOnDismissListener.
 */
package com.mivimex.onlinemusic.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivimex.onlinemusic.R;
import com.mivimex.onlinemusic.utils.MusicSysConfig;

public class ConnectWifiDialog extends Dialog {
    public interface ConnWifiInterface{
        void onClickConnWifi();
        void onClickCancel();
    }

    /**
     * Shown in image_wifi and recycled on dismiss, so the caller must not reuse this bitmap after
     * the dialog closes.
     */
    private Bitmap icon;
    private ConnWifiInterface connWifiInterface;
    public ConnectWifiDialog(Activity activity, int themeResId, Bitmap icon) {
        super(activity, themeResId);
        this.icon = icon;
    }

    private void initLayout(){
        setContentView(R.layout.dialog_connwifi);
        // With no icon, the content view is still set, but neither button gets a click handler and
        // no typeface or image is applied.
        if(icon == null){
            return;
        }
        findViewById(R.id.text_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connWifiInterface != null){
                    connWifiInterface.onClickConnWifi();
                }
            }
        });
        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connWifiInterface != null){
                    connWifiInterface.onClickCancel();
                }
            }
        });
        // The custom typeface is applied only when MusicSysConfig.isChina is false.
        if(!MusicSysConfig.isChina){
            ((TextView)findViewById(R.id.text_top)).setTypeface(MusicSysConfig.TextFont);
            ((TextView)findViewById(R.id.text_setting)).setTypeface(MusicSysConfig.TextFont);
            ((TextView)findViewById(R.id.text_cancel)).setTypeface(MusicSysConfig.TextFont);
        }
        ((ImageView)findViewById(R.id.image_wifi)).setImageBitmap(icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }
    public void setConnWifiListener(ConnWifiInterface connWifiInterface){
        this.connWifiInterface = connWifiInterface;
    }
    /**
     * Wraps the given listener, which may be null, so the bitmap is recycled after it runs.
     * Recycling is tied to this method, so a dialog that never gets a dismiss listener keeps its
     * bitmap.
     */
    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null){
                    listener.onDismiss(dialog);
                }
                if (icon != null && !icon.isRecycled()) {
                    icon.recycle();
                }
                icon = null;
            }
        });
    }
}
