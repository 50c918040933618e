/*
 * Coordinates ad loading and display for the app's screens through AdCenter, tracking each
 * placement key's state in a set of static string buffers. start() builds the table that maps
 * activity class names to placement keys, may show a full-screen "Ads Loading..." dialog, and
 * initializes AdCenter. The init callback installs the listener that changes that state on load,
 * error, open and dismiss. changeScreen, loadAds, runAds and showAds move a placement from loading
 * to loaded to showing, while checkTimeRunning and a 15-second dialog timer limit how long the
 * dialog stays up. All state is static and shared; start() is expected to run first, because
 * changeScreen does nothing while listParamAds is null and the listener only exists after init.
 */
package com.briveno.clipping.clipcut.videomaker.videopro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.briveno.clipping.clipcut.videomaker.videopro.other.ClipOutClass;
import com.briveno.clipping.clipcut.videomaker.videopro.other.ModUtils;
import com.leapvideo.ads.AdCenter;
import com.leapvideo.ads.AdsListener;
import com.leapvideo.ads.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class ClipOutUtil {
    private final static String TAG = "AdsUtil";
    /**
     * Each buffer acts as a set of placement keys. A key counts as a member when indexOf finds it
     * as a substring; the set helpers append it only if absent, and the delete helpers remove its
     * first occurrence. adsLoaded holds placements whose ad has reported onLoaded.
     */
    private static StringBuilder adsLoaded = new StringBuilder();
    private static StringBuilder adsError = new StringBuilder();
    /**
     * Placements with a load request sent that has not yet loaded, or that failed while only
     * preloading.
     */
    private static StringBuilder adsLoading = new StringBuilder();
    /**
     * Placements handed to AdCenter.showAds and not yet cleared; showAds refuses a key that is
     * already here.
     */
    private static StringBuilder adsShowed = new StringBuilder();
    /**
     * Placements the app has asked to display; onLoaded shows an ad right away only when its key
     * is here.
     */
    private static StringBuilder runAds = new StringBuilder();
    /**
     * Placements started by loadAndRunads, where AdCenter.loadAndShow displays the ad itself, so
     * onLoaded does not call showAds for them again.
     */
    private static StringBuilder loadandrunads = new StringBuilder();
    private static String hased_id = "YOUR_HASHED_ID";
    /**
     * The newest pending dismiss; dismissDialog cancels the previous task before starting another.
     */
    private static DismissTask mDismissTask;
    /**
     * The single timeout posted by checkTimeRunning; each new call removes the previous one, so
     * only the most recent placement is timed.
     */
    private static Runnable mRunnable;
    /**
     * The one loading dialog shared by every screen; showDialog replaces it and DismissTask or the
     * 15-second timer closes it.
     */
    private static Dialog mDialog;
    /**
     * Updated by start, runAds, loadAndRunads and the screen callbacks; onLoaded, changeScreen and
     * the timeout act on this activity.
     */
    private static Activity mCurrentActivity;
    /**
     * False once the "a" flag in pref_a is set; start reads it, and load, show and dialog paths
     * check it.
     */
    private static boolean isShowads = true;
    /**
     * Created when the class loads, on the Looper of the thread that first uses the class; it runs
     * the timeout runnables.
     */
    private static Handler handler = new Handler();
    /**
     * Maps a small integer to {placement key, activity class name}. Key 0 is the startup screen
     * and is the only key with special handling.
     */
    private static HashMap<Integer, String[]> listParamAds;
    /**
     * Set when init succeeds with ads enabled; after that, changeScreen no longer requests the
     * key-0 placement.
     */
    private static boolean isDataLoaded = false;
    /**
     * Pending startup placement, set by start or changeScreen, and consumed and reset to null by
     * the init callback.
     */
    private static String param_startapp = null; //ClipHomeActivity
    public static String id_flurry = "YOUR_FLURRY_API_KEY";


    /**
     * Initializes AdCenter with id_flurry. When init reports back, it preloads "exit_app",
     * installs the shared listener, and starts the startup ad only if the current activity is the
     * key-0 screen. An exception from init is only printed.
     */
    private static void initAdsNetwork(final Activity context) {
        try {
            AdCenter.init(context, id_flurry, 8, new RequestListener() {
                @Override
                public void onFinish(int status, String desc) {

                    Log.d(TAG, "status=" + status);
                    // Preloaded whatever the status is, and sent directly rather than through
                    // loadAds, so adsLoading never records "exit_app" here.
                    AdCenter.loadAds(context, "exit_app");
                    AdCenter.setAdListener(new AdsListener() {
                        @Override
                        public void onDismissed(String params) {
                            Log.d(TAG, "onDismissed  " + params + " ");
                            // Closing an ad resets the placement in every set so it can load
                            // again, then runs the exit path for "exit_app".
                            dismissDialog();
                            clear(params);
                            exit_app(params, context);
                        }

                        @Override
                        public void onError(String params, String param) {
                            Log.d(TAG, "onError " + params + ": " + param);
                            setAdsError(params);
                            // A failed placement that was requested, being shown, or started by
                            // loadAndRunads leaves loadandrunads, and exit_app still finishes the
                            // activity, so the exit flow completes even without an ad.
                            if (isRunAds(params) || isAdsShowing(params) || isAdsLoadAndRun(params)) {
                                deleteLoadAndRunAds(params);
                                exit_app(params, context);
                            }
                            // If the user was waiting on this placement (showing, or loading and
                            // requested), it is fully reset and the dialog closes. A failed
                            // preload only loses its loading mark and keeps its error mark, so a
                            // later runAds takes the error branch.
                            if (isAdsShowing(params)) {
                                clear(params);
                                dismissDialog();
                            } else {
                                if (isAdsLoading(params) && isRunAds(params)) {
                                    clear(params);
                                    dismissDialog();
                                } else if (isAdsLoading(params)) {
                                    deleteAdsLoading(params);
                                }
                            }


                        }

                        @Override
                        public void onLoaded(String params) {
                            Log.d(TAG, "onLoaded  " + params + " is run ads = " + isRunAds(params));

                            setAdsLoaded(params);

                            // The loaded ad is shown at once only if the placement was already
                            // requested and ads are on. Placements started by loadAndRunads are
                            // skipped because loadAndShow displays them.
                            deleteAdsLoading(params);

                            if (isRunAds(params) && isShowads) {
                                if (!isAdsLoadAndRun(params)) {
                                    showAds(mCurrentActivity, params);
                                }

                            }
                        }

                        @Override
                        public void onStartLoad(String params) {
                            Log.e(TAG, "onStartLoad " + params);
                        }

                        @Override
                        public void onAdOpened(String params) {
                            Log.e(TAG, "onAdOpened " + params);
                            // The loading dialog is closed 200 ms after the ad reports that it
                            // opened.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                }
                            }, 200);
                        }
                    });
                    // Only status 1 counts as success; any other status, or ads being disabled,
                    // just closes the dialog.
                    if (status == 1 && isShowads) {

                        isDataLoaded = true;

                        Log.d(TAG, "show ads= = = =" + param_startapp);

                        {
                            boolean isShowMain = false;

                            // The startup ad runs only when the current activity's class name
                            // matches the key-0 entry, ignoring case.
                            if (listParamAds != null && listParamAds.get(0) != null) {
                                String myClassStr = mCurrentActivity.getClass().getName();
                                if (myClassStr.equalsIgnoreCase(listParamAds.get(0)[1])) {
                                    isShowMain = true;
                                }

                            }
                            // Arms the timeout, loads and requests the startup placement, then
                            // clears param_startapp so it runs only once.
                            if (param_startapp != null && isShowMain) {
                                checkTimeRunning(param_startapp);
                                loadAds(context, param_startapp);
                                runAds(context, param_startapp);

                                param_startapp = null;
                            } else {
                                dismissDialog();
                            }

                        }

                    } else {
                        dismissDialog();
                    }

                }

                @Override
                public void onScreenCreated(Object o) {
                    // Records the new activity and lets changeScreen pick the placement mapped to
                    // its class.
                    if (o instanceof Activity) {
                        mCurrentActivity = (Activity) o;
                        Log.d(TAG, mCurrentActivity.toString());
                    }
                    changeScreen(o);
                }

                @Override
                public void onScreenStart(Object o) {
                    // Only updates the current activity; it requests no ads.
                    if (o instanceof Activity) {
                        mCurrentActivity = (Activity) o;
                    }
                }

                @Override
                public void onUpdate(boolean bool) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for "exit_app": it makes the view named "img_exit" visible through ModUtils and
     * finishes the activity after 1.5 s. onTick does nothing, and a null context leads to
     * System.exit instead.
     */
    public static void exit_app(String params, final Activity context) {
        if (params.equals("exit_app")) {
            ModUtils.visibleView(context, "img_exit");
            new CountDownTimer(1500, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if (context != null) {
                        context.finish();
                    } else System.exit(0);
                }
            }.start();
        }
    }

    /**
     * Finds the first table entry whose class name matches the screen's class and loads and
     * requests that placement on mCurrentActivity. The transition override is applied before any
     * check, so it happens for every Activity passed in.
     */
    public static void changeScreen(Object screen) {
        try {
            // Check param_startapp ads

            Log.d(TAG, param_startapp + " Load?: " + isDataLoaded);

            if (screen instanceof Activity)
                ((Activity) screen).overridePendingTransition(0, 0);

            String myClassStr = screen.getClass().getName();
            if (listParamAds == null) return;
            // The network check uses mCurrentActivity, not the screen argument.
            if (!isNetworkAvailable(mCurrentActivity)) return;

            for (Map.Entry<Integer, String[]> entry : listParamAds.entrySet()) {
                try {
                    if (myClassStr.equalsIgnoreCase(entry.getValue()[1])) {

                        // Key 0 runs at most once. It is skipped after init has loaded data, or
                        // while a startup placement is pending for the init callback. For example,
                        // reaching the home screen before start has set anything stores "run_app"
                        // in param_startapp and then loads and requests it here.
                        if (entry.getKey() == 0) {
                            if (isDataLoaded) {
                                return;
                            }
                            if (param_startapp != null) {
                                return;
                            }

                            if (param_startapp == null)
                                param_startapp = listParamAds.get(0)[0];
                        }

                        loadAds(mCurrentActivity, entry.getValue()[0]);
                        runAds(mCurrentActivity, entry.getValue()[0]);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any entry already stored under the same key.
     */
    private static void putData(int key, String id, String class_name) {
        listParamAds.put(key, new String[]{id, class_name});

    }

    /**
     * Entry point, called with the launching activity. It sets the default ad unit, calls
     * ClipOutClass.getAppMore, rebuilds the table, reads the purchase flag and resets
     * isDataLoaded. Without a network connection, AdCenter is not initialized and no dialog is
     * shown.
     */
    public static void start(Activity activity) {
        mCurrentActivity = activity;
        AdCenter.setDefaultAdsIrl(activity, "ca-app-pub-3940256099942544/1033173712", "admob");
        ClipOutClass.getAppMore(activity);
        listParamAds = new HashMap<>();


        // key, ads param, activity class name
        putData(0, "run_app", "com.renravo.clipcut.activity.ClipHomeActivity");
        // The integer keys only label entries: changeScreen matches on class name, and only key 0
        // is treated specially.
        putData(1, "StudioActivity", "com.renravo.clipcut.activity.ClipStudioActivity");
        putData(2, "VideoActivity", "com.renravo.clipcut.activity.ClipVideoActivity");
        putData(4, "ShareActivity", "com.renravo.clipcut.activity.ClipShareActivity");
        isShowads = !isBuy(activity, "a");
        isDataLoaded = false;

        if (isNetworkAvailable(mCurrentActivity)) {

            if (isShowads) {
                // Marks the startup placement as pending and shows the dialog; the init callback
                // later runs the ad or dismisses the dialog.
                if (listParamAds.get(0) != null && param_startapp == null) {
                    param_startapp = listParamAds.get(0)[0];
                }

                // Show dialog at startapp ads
                if (param_startapp != null || listParamAds.get(0) != null)
                    showDialog(mCurrentActivity);
            }
            // Runs even when ads are disabled, so the listener is installed; the callback then
            // takes its dismiss-only branch.
            initAdsNetwork(activity);

        }


    }

    /**
     * Used for on-demand placements. With ads off or no network, it runs the exit path and resets
     * the placement at once. Otherwise it marks the placement, shows the dialog, asks AdCenter to
     * load and display the ad, and arms the timeout. It does nothing while the placement is
     * already loading.
     */
    public static void loadAndRunads(Activity activity, String params) {
        mCurrentActivity = activity;
        if (!isShowads || !isNetworkAvailable(activity)) {
            exit_app(params, activity);
            dismissDialog();
            clear(params);
            return;
        }
        if (!isAdsLoading(params)) {
            setAdsLoadAndRun(params);
            showDialog(activity);
            AdCenter.loadAndShow(activity, params);
            checkTimeRunning(params);

        }


    }

    /**
     * Returns if the placement is already loaded or loading. Unlike loadAndRunads, it marks the
     * placement as loading rather than load-and-run, so onLoaded may also call showAds if the key
     * is in runAds.
     */
    public static void loadAndShowAds(Activity activity, String params) {

        try {
            if (isAdsLoaded(params)) {
                return;
            } else if (!isAdsLoading(params)) {
                if (isShowads) {
                    setAdsLoading(params);
                    showDialog(activity);
                    AdCenter.loadAndShow(activity, params);
                }

            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static void setAdsLoadAndRun(String params) {
        try {
            if (loadandrunads.indexOf(params) == -1) {
                loadandrunads.append(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static boolean isAdsLoadAndRun(String params) {
        return !(loadandrunads.indexOf(params) == -1);
    }

    /**
     * Removes the first occurrence of the key's characters; the buffer is unchanged when the key
     * is absent.
     */
    private static void deleteLoadAndRunAds(String params) {
        try {
            int index = loadandrunads.indexOf(params);
            if (index < 0) return;
            else {
                loadandrunads.delete(index, index + params.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the placement as requested, then picks one branch. If the ad is loaded, ads are on and
     * the device is online, it shows the ad now. If the ad failed earlier, it resets the placement
     * and closes the dialog. If the ad is still loading and the device is online, it arms the
     * timeout and shows the dialog until onLoaded displays the ad. Otherwise it resets the
     * placement and closes the dialog. For example, changeScreen for "StudioActivity" marks the
     * placement as loading via loadAds, so runAds takes the third branch.
     */
    public static void runAds(Activity activity, String params) {
        mCurrentActivity = activity;
        setRunAds(params);
        Log.d(TAG, "start runAds " + isAdsLoaded(params) + " " + isAdsLoading(params) + " " + activity.toString());
        if (isAdsLoaded(params) && isShowads && isNetworkAvailable(activity)) {
            showAds(activity, params);
            Log.d(TAG, "runAds ok");
        } else if (isAdsError(params)) {
            clear(params);
            dismissDialog();
        } else if (isAdsLoading(params) && isNetworkAvailable(activity)) {
            checkTimeRunning(params);
            if (isNetworkAvailable(activity) && isShowads) {
                Log.d(TAG, "loading now");
                showDialog(activity);
            }
        } else {
            clear(params);
            dismissDialog();
        }
    }

    private static boolean isBuy(Context context, String key) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = context.getSharedPreferences("pref_a", 0); // 0 - for private mode
        return pref.getBoolean(key, false);
    }

    private static void setBuy(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref_a", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Only true has an effect: it empties the state sets, disables ads in AdCenter and stores the
     * flag, so the next start() sets isShowads to false. The in-memory isShowads keeps its current
     * value until then.
     */
    public static void setBilling(Context context, boolean isbuy) {
        if (isbuy) {

            clearAll();
            AdCenter.setEnableAds(false);

            setBuy(context, "a", isbuy);
        }
    }

    /**
     * Builds a new dialog sized to 97% by 98% of the display, with a spinner above the text. For a
     * 1080x1920 display, that is 1047x1881 px after the int casts. The 15-second timer starts on
     * every call, even when the method returns early, and closes whichever dialog is current when
     * it fires.
     */
    private static void showDialog(final Activity activity) {
        try {
            new CountDownTimer(15000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.cancel();
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            }.start();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            try {
                if (isBuy(activity, "a")) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps a dialog that is already showing for the current activity; otherwise the old
            // dialog, possibly owned by another activity, is discarded and replaced.
            if (mDialog != null) {
                if (mDialog.isShowing() && activity.equals(mCurrentActivity))
                    return;
                mDialog.cancel();
                mDialog.dismiss();
                mDialog = null;
            }

            final DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            mDialog = new Dialog(activity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            RelativeLayout rltContent = new RelativeLayout(activity);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#EFF0F1")); // Changes this drawbale to use a single color instead of a gradient
            gd.setCornerRadius(10);
            gd.setStroke(2, Color.WHITE);
            rltContent.setBackground(gd);
            mDialog.setContentView(rltContent);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mDialog.getWindow().getAttributes());
            lp.width = (int) (displayMetrics.widthPixels * 0.97);
            lp.height = (int) (displayMetrics.heightPixels * 0.98);
            mDialog.getWindow().setAttributes(lp);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.97), (int) (displayMetrics.heightPixels * 0.98));

            // The size is in raw pixels, not dp.
            RelativeLayout.LayoutParams layoutParamsBtn = new RelativeLayout.LayoutParams(150, 150);
            layoutParamsBtn.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            ProgressBar mProgressBar = new ProgressBar(activity);
            // RelativeLayout.BELOW needs the spinner to have an id. View.generateViewId exists
            // from API 17, and ViewCompat covers older versions.
            if (Build.VERSION.SDK_INT >= 17)
                mProgressBar.setId(View.generateViewId());
            else mProgressBar.setId(ViewCompat.generateViewId());

            mProgressBar.setLayoutParams(layoutParamsBtn);
            rltContent.addView(mProgressBar);


            layoutParamsBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsBtn.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            layoutParamsBtn.addRule(RelativeLayout.BELOW, mProgressBar.getId());

            TextView txtDes = new TextView(activity);
            txtDes.setText("Ads Loading...");
            txtDes.setTextColor(Color.BLACK);
            txtDes.setLayoutParams(layoutParamsBtn);
            rltContent.addView(txtDes);

            mDialog.setCanceledOnTouchOutside(false);


            // Showing is posted to the activity's UI thread; the runnable reads the static mDialog
            // when it runs.
            activity.runOnUiThread(new Runnable() {

                @Override

                public void run() {
                    Log.d(TAG, "showDialog");
                    mDialog.show();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closing goes through an AsyncTask, so it can be called from any thread and the dismiss
     * happens in onPostExecute. Cancelling the previous task leaves only one pending.
     */
    public static void dismissDialog() {
        if (mDismissTask != null) {
            if (!mDismissTask.isCancelled()) mDismissTask.cancel(true);
            mDismissTask = null;
        }
        mDismissTask = new DismissTask();

        mDismissTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the ad only if it is not already showing, the activity is alive, ads are on and the
     * device is online. Otherwise it resets the placement, closes the dialog and runs the exit
     * path, so "exit_app" still finishes the activity.
     */
    public static void showAds(Activity activity, String params) {


        if (!isAdsShowing(params) && activity != null && !activity.isFinishing() && isShowads && isNetworkAvailable(activity)) {
            Log.d(TAG, "show ads " + params);
            AdCenter.showAds(activity, params);
            setAdsShowing(params);
        } else {
            clear(params);
            dismissDialog();
            exit_app(params, activity);

        }
    }

    /**
     * Sends at most one load request per placement until the placement loads or is reset.
     */
    public static void loadAds(Activity activity, String params) {
        try {

            Log.d(TAG, "load Ads " + params);
            if (!isAdsLoaded(params) && !isAdsLoading(params) && isShowads && isNetworkAvailable(activity)) {
                setAdsLoading(params);
                AdCenter.loadAds(activity, params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setRunAds(String params) {
        try {
            if (runAds.indexOf(params) == -1) {
                runAds.append(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAdsLoaded(String params) {
        try {
            if (adsLoaded.indexOf(params) == -1) {
                adsLoaded.append(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAdsError(String params) {
        try {
            if (adsError.indexOf(params) == -1) {
                adsError.append(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAdsShowing(String params) {
        try {
            if (adsShowed.indexOf(params) == -1) {
                adsShowed.append(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAdsLoading(String params) {
        if (adsLoading.indexOf(params) == -1) {
            adsLoading.append(params);
        }
    }

    private static boolean isAdsLoaded(String params) {
        return !(adsLoaded.indexOf(params) == -1);
    }

    /**
     * A failure inside indexOf is printed, and the method then reports no error.
     */
    private static boolean isAdsError(String params) {
        boolean isError = false;
        try {
            isError = adsError.indexOf(params) != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isError;
    }

    private static boolean isAdsLoading(String params) {
        return adsLoading.indexOf(params) != -1;
    }

    private static boolean isRunAds(String params) {
        return runAds.indexOf(params) != -1;
    }

    private static void deleteAdsLoaded(String params) {
        try {
            int index = adsLoaded.indexOf(params);
            if (index < 0) return;
            else {
                adsLoaded.delete(index, index + params.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void deleteRunAds(String params) {

        try {
            int index = runAds.indexOf(params);
            if (index < 0) return;
            else {
                runAds.delete(index, index + params.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * There is one shared timeout for all placements, so calling this for a second placement
     * cancels the first one's timeout.
     */
    private static void checkTimeRunning(final String param) {
        Log.d(TAG, "checkTimeRunning: " + param);
        try { // after 30s, if the ad is still not loaded, clear its state and close the dialog
            if (handler != null && mRunnable != null) {
                handler.removeCallbacks(mRunnable);
                mRunnable = null;
            }

            int milisecond = 30000;

            mRunnable = new Runnable() {
                public void run() {
                    // Acts only when the placement is still requested but not loaded; a loaded or
                    // already-reset placement is left alone.
                    if (mCurrentActivity != null && isRunAds(param) && !isAdsLoaded(param)) {
                        Log.d(TAG, "Timeout: " + param);
                        clear(param);
                        dismissDialog();
                    }
                }
            };
            if (handler != null) {
                handler.postDelayed(mRunnable, milisecond);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the loaded, error, loading and requested sets; adsShowed and loadandrunads keep
     * their contents.
     */
    private static void clearAll() {
        try {
            if (adsLoaded != null) adsLoaded.setLength(0);
            if (adsError != null) adsError.setLength(0);
            if (adsLoading != null) adsLoading.setLength(0);
            if (runAds != null) runAds.setLength(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the placement to its initial state in all six sets, so loadAds will request it
     * again.
     */
    private static void clear(String param) {
        deleteAdsLoaded(param);
        deleteAdsError(param);
        deleteAdsLoading(param);
        deleteAdsShowing(param);
        deleteRunAds(param);
        deleteLoadAndRunAds(param);
    }

    private static void deleteAdsShowing(String params) {
        try {
            int index = adsShowed.indexOf(params);
            if (index < 0) return;
            else {
                adsShowed.delete(index, index + params.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteAdsError(String params) {
        try {
            int index = adsError.indexOf(params);
            if (index < 0) return;
            else {
                adsError.delete(index, index + params.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteAdsLoading(String params) {
        try {
            int index = adsLoading.indexOf(params);
            if (index < 0) return;
            else {
                adsLoading.delete(index, index + params.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static boolean isAdsShowing(String params) {
        return adsShowed.indexOf(params) != -1;
    }

    /**
     * Returns true only when there is an active network that reports itself as connected; a
     * missing ConnectivityManager gives false.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The background step is empty; onPostExecute runs on the main thread and dismisses mDialog if
     * it is showing. A task cancelled by a newer dismissDialog call skips onPostExecute.
     */
    private static class DismissTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (mDialog != null && mDialog.isShowing()) {
                    Log.d(TAG, "DissmissDialog ");
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
