/*
 * Dialog that tells the user a folder cannot be accessed and offers Cancel and Confirm buttons
 * routed to a ButtonListener. It keeps the folder and root folder given at construction so that
 * code handling a tap can read them back through the getters.
 */
package com.mivimex.filebrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivimex.filebrowser.R;

import java.io.File;

public class NoPermissionDialog extends Dialog implements View.OnClickListener {


    private ButtonListener clickListener;
    private TextView cancelView;
    private TextView confirmView;
    private TextView messageView;
    private File folder;
    private File rootFolder;

    public File getFolder() {
        return folder;
    }

    public File getRootFolder() {
        return rootFolder;
    }

    public NoPermissionDialog(Context context, File currentFolder, File rootFolder) {
        super(context, R.style.dialog);
        this.folder = currentFolder;
        this.rootFolder = rootFolder;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_default_folder, null);
        cancelView = (TextView) contentView.findViewById(R.id.dialog_custom_cancel);
        confirmView = (TextView) contentView.findViewById(R.id.dialog_custom_confirm);
        messageView = (TextView) contentView.findViewById(R.id.dialog_content);
        // The message string resource is formatted with two arguments: the folder's absolute path
        // and the app name.
        messageView.setText(context.getResources().getString(R.string.no_permission_hint, this.folder.getAbsoluteFile(),  context.getResources().getString(R.string.app_name)));
        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        // Only reached after setClickListener has wired the buttons with a non-null listener.
        if (v.getId() == R.id.dialog_custom_cancel) {
            clickListener.onCancel(v);
        } else if (v.getId() == R.id.dialog_custom_confirm) {
            clickListener.onConfirm(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setClickListener(ButtonListener listener) {
        // The listener is stored even when null, but the buttons are wired only for a non-null
        // one.
        this.clickListener = listener;
        if (listener != null) {
            confirmView.setOnClickListener(this);
            cancelView.setOnClickListener(this);
        }
    }

    public interface ButtonListener {
        void onConfirm(View view);
        void onCancel(View view);
    }


}
