/*
 * Shows a dialog announcing a new version from an update record. It fills in the version and three
 * "about" lines, and its button opens the market page for the record's package. A record with
 * compulsory == 1 makes the dialog non-cancelable and finishes the activity after the market is
 * opened. When the record is null or its package is already installed, the views keep their layout
 * defaults and no click listener is attached. Views are bound in onCreate, which runs on show().
 */
package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class UpdateApp extends Dialog {

    /**
     * Static and written by the constructor, so every instance reads the record passed to the
     * newest one.
     */
    public static AppUpdateInfo mAppUpdateInfo;
    public Activity mActivity;
    public Button btn_update;
    public TextView txt_version, text_about1, text_about2, text_about3;


    public UpdateApp(Activity activity, AppUpdateInfo appUpdateInfo) {
        super(activity);
        this.mActivity = activity;
        this.mAppUpdateInfo = appUpdateInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Views are looked up by resource name after the content view is set; setupUpdateApps must
        // run after this binding.
        setContentView(ModUtils.getIdLayout(mActivity, "dialog_update"));
        btn_update = (Button) findViewById(ModUtils.findViewId(mActivity, "btn_update"));
        txt_version = findViewById(ModUtils.findViewId(mActivity, "txt_version"));
        text_about1 = findViewById(ModUtils.findViewId(mActivity, "txt_about1"));
        text_about2 = findViewById(ModUtils.findViewId(mActivity, "txt_about2"));
        text_about3 = findViewById(ModUtils.findViewId(mActivity, "txt_about3"));
        setupUpdateApps();
    }

    public void mDismissDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mActivity.isDestroyed()) {
                return;
            }
        } else {
            if (mActivity.isFinishing()) {
                return;
            }
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public void setupUpdateApps() {
        try {

            if (mAppUpdateInfo != null) {
                // If the package is installed, no text or listener is set; GetDataAppConfig then
                // does not show the dialog.
                if (ModUtils.checkInstalled(mAppUpdateInfo.getPkg_name(), mActivity)) {
                } else {
                    FlurryAgent.logEvent("ShowDialogUpdateApp");
                    txt_version.setText(mAppUpdateInfo.getVersion());
                    text_about1.setText(mAppUpdateInfo.getAbout1());
                    text_about2.setText(mAppUpdateInfo.getAbout2());
                    text_about3.setText(mAppUpdateInfo.getAbout3());
                    // compulsory == 1 blocks cancelling by back or outside touch; any other value,
                    // 0 included, allows it.
                    if (mAppUpdateInfo.getCompulsory() == 1) {
                        setCancelable(false);
                    } else setCancelable(true);

                    btn_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ModUtils.goToMarket(mActivity, mAppUpdateInfo.getPkg_name());
                            mDismissDialog();
                            // Compulsory updates finish the activity after the market is opened;
                            // optional ones only close the dialog.
                            if (mAppUpdateInfo.getCompulsory() == 1) {
                                mActivity.finish();
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            // Any exception during setup is printed and the dialog is left as partly filled as it
            // got.
            e.printStackTrace();
        }
    }

}
