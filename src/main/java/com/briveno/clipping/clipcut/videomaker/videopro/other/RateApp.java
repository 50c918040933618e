/*
 * Lets the user pick one to five stars, with four preselected. On submit, the choice is routed to
 * the store listing (via openRate) or to an email chooser (via exitRate). showRateLater gates the
 * dialog in two ways. A shared-preferences flag, set once the user goes to the store, stops it for
 * good. An in-memory call counter shows it on every nums-th call. In finish mode, the paths that
 * skip the dialog end the process with System.exit.
 */
package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five-star rating dialog: four or five stars open the store listing, fewer open an email chooser.
 * In finish mode every exit kills the process, except the email path, which only finishes the
 * activity so the chooser stays usable.
 */
public class RateApp extends Dialog {

    private static String TAG_COUNT_SHOW_RATE = "TAG_COUNT_SHOW_RATE";
    /**
     * Preference key set to true by openRate; once true, showRateLater never shows this dialog
     * again.
     */
    private static String TAG_SHOW_RATE = "TAG_SHOW_RATE";
    private TextView txt_cancel, txt_submit;
    private LinearLayout llListStar;
    private boolean isFinish = false;
    private Activity mActivity;
    private ImageView star1, star2, star3, star4, star5;
    /**
     * Static and not persisted, so the call count restarts from zero each time the process starts.
     */
    static int count;
    /**
     * Starts at 4, so submitting without touching a star takes the store path.
     */
    private int star = 4;

    public RateApp(Activity context, boolean isFinish) {
        super(context);
        mActivity = context;
        this.isFinish = isFinish;
        // The window feature is requested before setContentView, as Dialog requires, and both run
        // in the constructor, so findViews can bind views before show().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ModUtils.getIdLayout(context, "dialog_5_star"));

        findViews();
    }

    private void findViews() {
        star1 = (ImageView) findViewById(ModUtils.findViewId(mActivity, "star_1"));
        star2 = (ImageView) findViewById(ModUtils.findViewId(mActivity, "star_2"));
        star3 = (ImageView) findViewById(ModUtils.findViewId(mActivity, "star_3"));
        star4 = (ImageView) findViewById(ModUtils.findViewId(mActivity, "star_4"));
        star5 = (ImageView) findViewById(ModUtils.findViewId(mActivity, "star_5"));
        txt_cancel = (TextView) findViewById(ModUtils.findViewId(mActivity, "txt_cancel"));
        txt_submit = (TextView) findViewById(ModUtils.findViewId(mActivity, "txt_submit"));
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDismissDialog();
                // finish() followed by System.exit(0) ends the whole process, not just the
                // activity.
                if (isFinish) {
                    mActivity.finish();
                    System.exit(0);
                }
            }
        });
        txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only 4 or 5 go to the store; 1 to 3 go to email feedback.
                if (star > 3) {
                    openRate();
                } else {
                    exitRate();
                }
            }
        });
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping star k stores k and draws the first k stars with "_star1" and the rest
                // with "_star2"; e.g. star 3 fills stars 1 to 3 and empties 4 and 5.
                star = 1;
                star1.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star2.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
                star3.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
                star4.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
                star5.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                star = 2;
                star1.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star2.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star3.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
                star4.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
                star5.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                star = 3;
                star1.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star2.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star3.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star4.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
                star5.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                star = 4;
                star1.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star2.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star3.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star4.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star5.setImageResource(ModUtils.getIdDrawable(mActivity, "_star2"));
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                star = 5;
                star1.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star2.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star3.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star4.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
                star5.setImageResource(ModUtils.getIdDrawable(mActivity, "_star1"));
            }
        });
    }

    public void exitRate() {
        mDismissDialog();

        // The chooser is started after dismissing; in finish mode, the activity is finished so the
        // user can still pick an app.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Review For " + "");

        // The chooser is given a null title.
        mActivity.startActivity(Intent.createChooser(emailIntent, null));
        if (isFinish) mActivity.finish();
    }

    public void openRate() {
        // The flag is written after the store is opened and before the dismiss, so a later
        // System.exit does not lose it.
        ModUtils.goToMarket(mActivity, mActivity.getPackageName());
        SharedPreferencesUtil.setTagEnable(mActivity, TAG_SHOW_RATE, true);
        mDismissDialog();
        if (isFinish) {
            System.exit(0);
        }
    }

    public static void showRateNow(Activity context, boolean isFinish) {
        RateApp rateApp = new RateApp(context, isFinish);
        rateApp.show();
    }

    /**
     * Shows the dialog only when the flag is still false and the counter hits a multiple of nums;
     * in finish mode every skipped path exits the process.
     */
    public static void showRateLater(Activity context, int nums, boolean isFinish) {
        if (!SharedPreferencesUtil.isTagEnable(context, TAG_SHOW_RATE, false)) {
            if (isShowRate(nums)) {
                RateApp rateApp = new RateApp(context, isFinish);
                rateApp.show();
            } else {
                if (isFinish) System.exit(0);
            }
        } else {
            if (isFinish) System.exit(0);
        }
    }

    /**
     * Returns true on calls nums, 2*nums, 3*nums, and so on; with nums = 3 the calls go false,
     * false, true, false, false, true. nums must be nonzero, since zero makes the modulo throw
     * ArithmeticException.
     */
    private static boolean isShowRate(int nums) {
        count = count + 1;
        if (count == nums) return true;
        if (count % nums == 0) return true;
        return false;
    }

    /**
     * On API 17+ a finishing but not yet destroyed activity also skips the dismiss, through the
     * isFinishing check in the condition below.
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
        if (!mActivity.isFinishing() && mActivity != null && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always dismisses; in finish mode it then ends the process rather than only the
        // activity.
        mDismissDialog();
        if (isFinish) {
            System.exit(0);
        }
    }
}
