/*
 * Shows a one-button dialog whose button opens the app's own store listing and records that the
 * user was sent there. showRateLater shows it on every nums-th call, and at most once while the
 * shared preference flag stays set. In finish mode, the rate button and back also finish the host
 * activity.
 */
package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RateApp2 extends Dialog {

    static int count;
    private Button btn_rate;
    private static String TAG_COUNT_SHOW_RATE = "TAG_COUNT_SHOW_RATE";
    private static String TAG_SHOW_RATE = "TAG_SHOW_RATE";
    /**
     * Static, so the activity and finish mode from the most recently built dialog are used by
     * every instance.
     */
    private static Activity mActivity;
    private static boolean mFinish;

    public RateApp2(Activity context, boolean isFinish) {
        super(context);
        mActivity = context;
        mFinish = isFinish;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ModUtils.getIdLayout(context, "dialog_rate2"));
        findViews();
    }

    private void findViews() {
        btn_rate = (Button) findViewById(ModUtils.findViewId(mActivity, "btn_rate_us"));
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRate();
            }
        });
    }

    public void openRate() {
        ModUtils.goToMarket(mActivity, mActivity.getPackageName());
        // Sets the same preference key that showRateLater reads, so the dialog stops appearing
        // after the user rates.
        SharedPreferencesUtil.setTagEnable(mActivity, TAG_SHOW_RATE, true);
        mDismissDialog();
        if (mFinish)
            mActivity.finish();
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
        if (!mActivity.isFinishing() && mActivity != null && isShowing()) {
            dismiss();
        }
    }

    public static void showRateNow(Activity context, boolean isFinish) {
        RateApp2 rateApp = new RateApp2(context, isFinish);
        rateApp.show();
    }

    /**
     * Unlike the showRateNow path, the flag is set right after showing, so this route shows the
     * dialog at most once even if the user never taps rate.
     */
    public static void showRateLater(Activity context, int nums, boolean isFinish) {
        if (!SharedPreferencesUtil.isTagEnable(context, TAG_SHOW_RATE, false)) {
            if (isShowRate(nums)) {
                RateApp2 rateApp = new RateApp2(context, isFinish);
                rateApp.show();
                SharedPreferencesUtil.setTagEnable(context, TAG_SHOW_RATE, true);
            }
        }
    }

    /**
     * Counts calls in a static, unpersisted field; true on every nums-th call (nums = 2 gives
     * false, true, false, true); nums of zero throws ArithmeticException.
     */
    private static boolean isShowRate(int nums) {
        count = count + 1;
        if (count == nums) return true;
        if (count % nums == 0) return true;
        return false;
    }

    @Override
    public void onBackPressed() {
        mDismissDialog();
        // Back always dismisses; in finish mode it also finishes the activity, but the process
        // keeps running.
        if (mFinish) {
            mActivity.finish();
        }
    }
}
