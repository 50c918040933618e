/*
 * Checks the type of the currently active network to tell mobile data from Wi-Fi, and caches the
 * result in a static flag. isMobileEnableFlow(Context) runs both checks in turn and stores true
 * only when mobile is active and Wi-Fi is not. Code reading the flag sees the value from the last
 * such call, or false before any call.
 */
package com.mivimex.onlinemusic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    //是否正在使用移动流量（且未连接wifi）
    public static boolean isMobileEnableFlow = false;

    /**
     * 判断手机是否有可用的移动网络
     */
    public static boolean isMobileEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Both checks look only at the active network, so they report which network currently
            // carries traffic, not whether a radio is merely switched on; a missing service counts
            // as no network.
            NetworkInfo mobileInfo = cm.getActiveNetworkInfo();
            return mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }

    /**
     * 记录当前是否使用移动流量
     */
    public static void isMobileEnableFlow(Context context){
        // Resets the flag, then sets it to true only when mobile is active and Wi-Fi is not.
        isMobileEnableFlow = false;
        if(Network.isMobileEnable(context)){
            isMobileEnableFlow = true;
            if(Network.isWiFiEnable(context)){
                isMobileEnableFlow = false;
            }
        }

    }
    /**
     * 判断手机是否有可用的wifi网络
     */
    public static boolean isWiFiEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo mobileInfo = cm.getActiveNetworkInfo();
            return mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }
}
