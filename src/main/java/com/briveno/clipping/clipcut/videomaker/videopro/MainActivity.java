/*
 * Works as a demo launcher. onCreate starts ClipOutUtil, asks for storage, camera and microphone
 * permissions, registers advertising test devices, and wires buttons (looked up by name through
 * ModUtils) to the other activities and to the ad, rating, more-apps, font and notification
 * helpers. Permission results with request code 200 go to onRequestPermissionsResult, which shows
 * an AppMinixDialog. The isOpenSetting flag, shared by that method, onGrant and onResume, decides
 * whether the dialog's grant button asks again or opens the app's system settings page. Pressing
 * back shows an exit ad, and pausing or stopping closes any ClipOutUtil dialog.
 */
package com.briveno.clipping.clipcut.videomaker.videopro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briveno.clipping.clipcut.videomaker.videopro.noticenter.AlarmNoti;
import com.briveno.clipping.clipcut.videomaker.videopro.noticenter.NotificationHelper;
import com.briveno.clipping.clipcut.videomaker.videopro.other.ClipOutClass;
import com.briveno.clipping.clipcut.videomaker.videopro.other.ModUtils;
import com.briveno.clipping.clipcut.videomaker.videopro.other.MoreApps;
import com.briveno.clipping.clipcut.videomaker.videopro.other.RateApp;
import com.briveno.clipping.clipcut.videomaker.videopro.permission.AppMinixCompat;
import com.briveno.clipping.clipcut.videomaker.videopro.permission.AppMinixDialog;
import com.briveno.clipping.clipcut.videomaker.videopro.permission.AppMinixDialogListener;
import com.facebook.ads.AdSettings;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity implements AppMinixDialogListener {
    public static MainActivity mainActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppMinixDialog appMinixOpneSettingDialog;
    /**
     * False means the dialog's grant button asks for the permissions again. True means the user
     * refused with "don't ask again", so grant opens settings and onResume re-checks on return.
     */
    private boolean isOpenSetting = false;
    /**
     * Before a request this holds the full requested set; after a result it holds only the
     * permissions that were denied.
     */
    private List<String> permissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String countryCodeValue = ClipOutClass.getUserCountry(this);
        Log.e("AdsUtil", "Locale = " + countryCodeValue);
        ClipOutUtil.start(this);
        setContentView(ModUtils.getIdLayout(this, "activity_main"));
        // Any result arrives later in onRequestPermissionsResult under request code 200.
        openAcceptPermissions();
        // These Facebook Audience Network calls register device hashes so that those devices
        // receive test ads.
        AdSettings.addTestDevice("TEST_DEVICE_HASH_1");
        AdSettings.addTestDevice("TEST_DEVICE_HASH_2");
        AdSettings.addTestDevice("TEST_DEVICE_HASH_3");
        // Each view id is resolved from its resource name at run time; if a name is missing from
        // the layout, findViewById returns null and the setOnClickListener call throws.
        findViewById(ModUtils.findViewId(this, "btn_start2")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Main2Activity.class));
            }
        });
        findViewById(ModUtils.findViewId(this, "btn_start3")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Main3Activity.class));
            }
        });
        findViewById(ModUtils.findViewId(this, "btn_start4")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Main4Activity.class));
            }
        });
        findViewById(ModUtils.findViewId(this, "btn_las")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipOutUtil.loadAndRunads(MainActivity.this, "run_app4");
            }
        });
        findViewById(ModUtils.findViewId(this, "btn_banner")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The banner is placed into the container named view_test.
                ClipOutClass.showBannerWithNameView("banner_demo", MainActivity.this, "view_test");

            }
        });
        findViewById(ModUtils.findViewId(this, "btn_native")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipOutClass.showNativeWithNameView("native_demo", MainActivity.this, "view_test");
            }
        });
        findViewById(ModUtils.findViewId(this, "btn_rate")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateApp.showRateLater(MainActivity.this, 1, true);
            }
        });
        findViewById(ModUtils.findViewId(this, "btn_more")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreApps.showMoreApp(MainActivity.this, false);
            }
        });
        findViewById(ModUtils.findViewId(this, "btn_crash")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This applies ModUtils' font to the btn_las view cast to TextView; the cast
                // throws if that view is not a TextView.
                ModUtils.setFontForTextView(MainActivity.this, (TextView) findViewById(ModUtils.findViewId(MainActivity.this, "btn_las")));
            }
        });
        findViewById(ModUtils.findViewId(this, "btn_noti")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel is created before sending, because on Android 8 and later a
                // notification posted to a channel that does not exist is not shown.
                NotificationHelper.createchannel(MainActivity.this);
                NotificationHelper.send_lollipop_notification(MainActivity.this, ModUtils.getLauncherActivity(MainActivity.this), "❤️❤️Pretty Makeup Camera", "Let’s Makeup or take selfies with beautiful features, filters, and stickers!!!🥰🥰");
            }
        });
    }

    /**
     * Makes sample calls to each ad, rating, more-apps, alarm and redirect helper, one after
     * another, using the view_test container.
     */
    public void callFunctions() {
        ViewGroup viewGroup = findViewById(ModUtils.findViewId(this, "view_test"));
        ClipOutClass.showNativeWithView("native_demo", this, viewGroup);
        ClipOutClass.showBannerWithView("native_demo", this, viewGroup);
        ClipOutUtil.loadAndRunads(this, "run_app");
        ClipOutClass.showBannerWithNameView("banner_demo", this, "view_test");
        ClipOutClass.showBannerOverView("banner_demo", this, 0);
        ClipOutClass.showNativeWithNameView("native_demo", this, "view_test");
        RateApp.showRateLater(this, 1, false);
        RateApp.showRateNow(this, false);
        MoreApps.showMoreApp(this, false);
        AlarmNoti.setAlarmNotification(this, "20", "0");
        ClipOutClass.redirectUser(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the code used by openAcceptPermissions is handled; results with other codes are
        // ignored.
        if (requestCode == 200) {
            // Rebuilds the list from the result so it holds only the denied permissions, since
            // permissions and grantResults are parallel arrays. For example, if storage and camera
            // are granted and audio is denied, only RECORD_AUDIO is left.
            permissionList.clear();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[i]);
                }
            }
            // An empty list means everything was granted, so no dialog is shown.
            if (!permissionList.isEmpty()) {
                // 没有获取到权限，那就再次申请权限以及提示语
                if (AppMinixCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissionList)) {
                    // 再次申请权限
                    isOpenSetting = false;
                    // The dialog is not stored here; onGrant receives it and dismisses it before
                    // asking again.
                    new AppMinixDialog(MainActivity.this).setListener(MainActivity.this).show();

                } else {
                    // 用户选择了拒绝获取再次申请并且勾选了“以后不在提醒”
                    isOpenSetting = true;
                    // Kept in a field so onResume can dismiss it once the user comes back from
                    // settings with the permissions granted.
                    appMinixOpneSettingDialog = new AppMinixDialog(MainActivity.this).setListener(MainActivity.this);
                    appMinixOpneSettingDialog.show();
                    // The text is changed on the dialog that is already showing.
                    appMinixOpneSettingDialog.setTextMessage("If you reject permission, you cannot use this function\\nPlease turn on permissions at [Setting] > [Permission]").setGrantButtonMessage("Go to Setting");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // No super call is made, so the back key does not finish the activity here; only the
        // exit_app ad call runs.
        ClipOutUtil.showAds(MainActivity.this, "exit_app");
    }

    private void openAcceptPermissions() {
        try {
            // Resets the list to all three permissions, so a retry from onGrant asks for the full
            // set again and not only the ones denied last time.
            permissionList.clear();
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            permissionList.addAll(Arrays.asList(perms));
            boolean allANW = (permissionList != null);
            boolean isGrantPer_Check = AppMinixCompat.isGrantedPermission(MainActivity.this, permissionList);
            if ((!isGrantPer_Check) & allANW) {
                if (!permissionList.isEmpty()) {
                    // A request is made only if some permission in the list is not granted yet.
                    AppMinixCompat.requestPermissions(MainActivity.this, permissionList.toArray(new String[permissionList.size()]), 200);
                }
            }
        } catch (Exception e) {
            // Any exception while checking or requesting is printed and swallowed, so onCreate
            // carries on without a request.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //用户从设置中归来，再次检查下权限
        if (isOpenSetting) {
            // permissionList now holds the previously denied permissions, so only those are
            // checked again.
            if (AppMinixCompat.isGrantedPermission(MainActivity.this, permissionList)) {
                appMinixOpneSettingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same call in onStop closes a dialog again if one was shown between pause and stop.
        ClipOutUtil.dismissDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClipOutUtil.dismissDialog();
    }

    @Override
    public void onGrant(Dialog dialog) {
        // This branch matches how the dialog was opened in onRequestPermissionsResult.
        if (isOpenSetting) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The package: URI opens this app's details page in system settings. The three flags
            // keep that screen out of the back stack and the recents list. The dialog stays open
            // until onResume finds the permissions granted.
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } else {
            dialog.dismiss();
            // Starts again from the full permission set.
            openAcceptPermissions();
        }
    }

    @Override
    public void onLater(Dialog dialog) {
        // Only closes the dialog; no new permission request follows.
        dialog.dismiss();
    }
}
