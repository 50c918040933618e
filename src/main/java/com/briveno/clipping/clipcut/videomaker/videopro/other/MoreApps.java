/*
 * Shows a dialog that promotes one other app from the config list: the first entry whose package
 * is not installed on the device. The entry's details fill the promo panel. Tapping the install
 * button or the icon opens the market page for that package. When no entry qualifies, the promo
 * panel is hidden and a native ad is placed in its container instead. The finish flag, set through
 * the constructor or showMoreApp, decides whether leaving the dialog also finishes the host
 * activity. Views are looked up by resource name through ModUtils once the dialog is created.
 */
package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreApps extends Dialog {

    /**
     * Holds the list read from GetDataAppConfig at construction; it can be null, and setupMoreApps
     * relies on its catch block for that case.
     */
    private ArrayList<AppMoreInfo> appMoreInfoArrayList;
    /**
     * Static, so an entry picked by one dialog is still set when the next dialog is built;
     * setupMoreApps only overwrites it when it finds an uninstalled entry.
     */
    private static AppMoreInfo appMoreInfo;
    private Activity mActivity;
    /**
     * True means the host activity is finished on back, install or icon tap; it also makes the
     * dialog non-cancelable.
     */
    private Boolean misFinish;
    private LinearLayout ll_more_app, ll_native_ads;
    private TextView txt_app_name, txt_dev_name, txt_downloads, txt_rating, txt_size, txt_cate, txt_short_des, txt_what_new1,
            txt_what_new2;
    private Button btn_install;
    private ImageView img_icon;


    public MoreApps(Activity activity, Boolean isFinish) {
        super(activity);
        this.mActivity = activity;
        this.misFinish = isFinish;
        try {
            appMoreInfoArrayList = GetDataAppConfig.appMoreInfoArray;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view ids are resolved by name at runtime, so renaming a resource breaks the
        // lookup without a compile error.
        setContentView(ModUtils.getIdLayout(mActivity, "dialog_more_app_new"));
        // setCancelable(false) only blocks cancelling by outside touch here, because onBackPressed
        // is overridden and handles the back key in both modes.
        if (misFinish) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }
        txt_app_name = findViewById((ModUtils.findViewId(mActivity, "txt_app_name")));
        txt_dev_name = findViewById(ModUtils.findViewId(mActivity, "txt_dev_name"));
        txt_downloads = findViewById(ModUtils.findViewId(mActivity, "txt_downloads"));
        txt_rating = findViewById((ModUtils.findViewId(mActivity, "txt_rating")));
        txt_size = findViewById((ModUtils.findViewId(mActivity, "txt_size")));
        txt_cate = findViewById((ModUtils.findViewId(mActivity, "txt_cate")));
        txt_short_des = findViewById((ModUtils.findViewId(mActivity, "txt_short_des")));
        txt_what_new1 = findViewById((ModUtils.findViewId(mActivity, "txt_what_new1")));
        txt_what_new2 = findViewById((ModUtils.findViewId(mActivity, "txt_what_new2")));
        btn_install = findViewById((ModUtils.findViewId(mActivity, "btn_install")));
        ll_more_app = findViewById((ModUtils.findViewId(mActivity, "ll_more_app")));
        ll_native_ads = findViewById((ModUtils.findViewId(mActivity, "native_ads_container")));
        img_icon = findViewById(ModUtils.findViewId(mActivity, "img_icon"));

        // Runs after every view field is assigned, because it writes to all of them.
        setupMoreApps();
    }

    /**
     * Skips the dismiss once the activity is destroyed (API 17+) or finishing (older), since the
     * dialog's window belongs to that activity.
     */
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

    public void setupMoreApps() {
        try {
            // If the list is null, size() throws and the catch at the end swallows it, so neither
            // panel's visibility is changed.
            if (appMoreInfoArrayList.size() > 0) {
                for (int i = 0; i < appMoreInfoArrayList.size(); i++) {
                    // Takes the first uninstalled entry, e.g. [A installed, B not, C not] picks B
                    // and stops; if all are installed the previous static value is kept.
                    if (ModUtils.checkInstalled(appMoreInfoArrayList.get(i).getPkg_name(), mActivity)) {
                    } else {
                        appMoreInfo = appMoreInfoArrayList.get(i);
                        break;
                    }
                }
            }
            if (appMoreInfo != null) {
                ll_more_app.setVisibility(View.VISIBLE);
                ll_native_ads.setVisibility(View.GONE);
                FlurryAgent.logEvent("ShowDialogMoreApp");
                txt_app_name.setText(appMoreInfo.getApp_name());
                txt_dev_name.setText(appMoreInfo.getDev_name());
                txt_downloads.setText(appMoreInfo.getDownload());
                txt_rating.setText(appMoreInfo.getRating());
                txt_size.setText(appMoreInfo.getSize());
                txt_cate.setText(appMoreInfo.getCategory());
                txt_short_des.setText(appMoreInfo.getShort_des());
                txt_what_new1.setText(appMoreInfo.getWhat_new1());
                txt_what_new2.setText(appMoreInfo.getWhat_new2());
                // Picasso loads the icon URL asynchronously into the image view.
                Picasso.with(mActivity)
                        .load(appMoreInfo.getUrl_icon())
                        .into(img_icon);
                btn_install.setText("Free Install");
                // The button and the icon share the same action: open the market page for the
                // package, dismiss, and in finish mode also finish the activity.
                btn_install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (misFinish) {
                            ModUtils.goToMarket(mActivity, appMoreInfo.getPkg_name());
                            mDismissDialog();
                            mActivity.finish();
                        } else {
                            ModUtils.goToMarket(mActivity, appMoreInfo.getPkg_name());
                            mDismissDialog();
                        }
                    }
                });
                img_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (misFinish) {
                            ModUtils.goToMarket(mActivity, appMoreInfo.getPkg_name());
                            mDismissDialog();
                            mActivity.finish();
                        } else {
                            ModUtils.goToMarket(mActivity, appMoreInfo.getPkg_name());
                            mDismissDialog();
                        }
                    }
                });
            } else {
                // Fallback when nothing was picked: the native ad container is shown and filled
                // with the "native_demo" placement.
                ll_more_app.setVisibility(View.GONE);
                ll_native_ads.setVisibility(View.VISIBLE);
                ClipOutClass.showNativeWithView("native_demo", mActivity, ll_native_ads);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * show() triggers onCreate, which builds the views and picks the app.
     */
    public static void showMoreApp(Activity activity, boolean finish) {

        MoreApps moreAppsNew = new MoreApps(activity, finish);
        moreAppsNew.show();
    }


    @Override
    public void onBackPressed() {
        // In finish mode back finishes the activity directly without calling mDismissDialog;
        // otherwise it only dismisses the dialog.
        if (misFinish) {
            mActivity.finish();
        } else {
            mDismissDialog();
        }
    }
}
