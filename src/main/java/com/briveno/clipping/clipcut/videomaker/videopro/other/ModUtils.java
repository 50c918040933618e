package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Looks up layouts, views and drawables by name at run time, so the wrapper needs no R class,
 * and opens the store, checks installs and the network.
 */
public class ModUtils {

    /**
     * getIdentifier returns 0 when no resource of that name and type exists; callers must check
     * for 0.
     */
    public static int getIdLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int findViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getIdDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void visibleView(Activity activity, String name) {
        // The name must be a view in the activity's current layout. An unknown name gives id 0, no
        // view, and a NullPointerException.
        activity.findViewById(findViewId(activity, name)).setVisibility(View.VISIBLE);
    }

    /**
     * Opens the package's page in the store app, or in the browser when no store app is there.
     */
    public static void goToMarket(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean checkInstalled(String packageName, Context context) {
        try {
            // Flags 0: only whether the package exists matters, not its details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent that starts this app's launcher activity, or null when it has none.
     */
    public static Intent getLauncherActivity(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // This is null when there is no default network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connected means attached to a network, not that the internet answers.
        return info != null && info.isConnected();
    }

    /**
     * Gives the text view the app's home font from the assets.
     */
    public static void setFontForTextView(Activity activity, TextView textView) {
        // The asset must exist or createFromAsset throws. A new Typeface is built on every call.
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "home/Futura.ttc"));
    }
}
