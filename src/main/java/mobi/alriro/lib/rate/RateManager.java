/*
 * Decides on each launch whether to show a rating dialog, keeping every flag as a string in the
 * "rate_pics" preference group. checkAndShowRate increments a stored launch count and, once the
 * count reaches launchThreshold, shows a Like-stage RateDialog only while neither "notLiked" nor
 * "liked" is "true". The mark methods record the user's choices, and dismissDialog closes the
 * single static dialog.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.store.MarketUtil;
import mobi.alriro.lib.rate.dialog.RateDialog;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class RateManager {
    /**
     * The dialog currently shown, if any; it is static, so it persists until dismissDialog or a
     * new check replaces it.
     */
    private static RateDialog dialog;
    /**
     * With the default of 5, the dialog is considered from the fifth counted launch on.
     */
    private static int launchThreshold = 5;

    public static void setLaunchThreshold(int launchThreshold) {
        RateManager.launchThreshold = launchThreshold;
    }

    public static void markLiked(Context context){
        PreferenceUtil.putValue(context, "rate_pics", "liked", "true");
    }

    public static boolean isLiked(Context context) {

        // new Boolean(String) is true only for "true" in any letter case, so any other stored text
        // reads as false.
        String liked=PreferenceUtil.getString(context,"rate_pics","liked");

        // A missing key is written back as "false".
        if(liked==null){
            PreferenceUtil.putValue(context,"rate_pics","liked","false");
            liked="false";
        }


        return new Boolean(liked);
    }

    public static void markNotLiked(Context context){
        PreferenceUtil.putValue(context, "rate_pics", "notLiked", "true");
    }

    public static boolean isNotLiked(Context context) {
        String liked=PreferenceUtil.getString(context,"rate_pics","notLiked");

        if(liked==null){
            PreferenceUtil.putValue(context,"rate_pics","notLiked","false");
            liked="false";
        }

        return new Boolean(liked);
    }

    public static void markRated(Context context){
        PreferenceUtil.putValue(context,"rate_pics","rated","true");
        // Opens the store page for this app's own package, then closes the dialog.
        MarketUtil.openStore(context,context.getPackageName());
        dismissDialog();
    }

    public static boolean isRated(Context context){

        String liked=PreferenceUtil.getString(context,"rate_pics","rated");

        if(liked==null){
            PreferenceUtil.putValue(context,"rate_pics","rated","false");
            liked="false";
        }

        return new Boolean(liked);
    }

    public static boolean checkAndShowRate(final Context context,FeedbackListener listener){

        String launchCountStr=PreferenceUtil.getString(context,"rate_pics","keyusecount");

        if(launchCountStr==null){
            launchCountStr="0";
        }

        int launchCount=0;
        // An unparseable stored count is treated as 0, so it becomes 1.
        try {
            launchCount= Integer.valueOf(launchCountStr);
        }catch (Exception e){}
        // Example: stored "4" with threshold 5 becomes 5, which passes the check below.
        launchCount++;

        // The new count is saved before the threshold test, so every call counts as a launch, even
        // when no dialog appears.
        PreferenceUtil.putValue(context,"rate_pics","keyusecount", String.valueOf(launchCount));

        if(launchCount >= launchThreshold) {
            if(isNotLiked(context)){
                dialog = null;
                return false;
            }else if(!isLiked(context)){
                // Only users who have neither liked nor declined get the Like-stage dialog.
                dialog = new RateDialog(context, RateDialog.RateStage.Like,listener);
            }else if(!isRated(context)){
                dialog = null;
            }else{
                dialog=null;
            }

            if(dialog==null) return false;

            if((Activity)context != null) {
                // A failure in show() is only logged, and the method still returns true.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        return false;
    }

    /**
     * listener must be non-null; the feedback flag is stored before feedback starts.
     */
    public static void onFeedbackGiven(Context context,FeedbackListener listener){
        PreferenceUtil.putValue(context,"rate_pics","feedbacked","true");
        listener.startFeedback();
        dismissDialog();
    }

    /**
     * The reference is cleared even when there was no dialog to cancel.
     */
    public static void dismissDialog(){
        if(dialog != null) {
            dialog.cancel();
        }
        dialog = null;
    }


    /**
     * Stores the flag as "true" and closes the current dialog.
     */
    public static void markLater(Context context){
        PreferenceUtil.putValue(context,"rate_pics","latered","true");
        dismissDialog();
    }

}
