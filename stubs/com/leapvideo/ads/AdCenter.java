/*
 * Stand-in for the leapvideo ad SDK, which is not rebuilt: it shows no ad. Start-up reports a
 * status other than 1 (no ad network ready); every request that shows an ad reports on the main
 * thread that no ad was loaded. A preload (loadAds) finds no ad and reports nothing.
 */
package com.leapvideo.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdCenter {
    private static final String NO_AD = "no ad loaded";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static AdsListener adListener;

    public static void init(Activity activity, String key, int type, final RequestListener listener) {
        handler.post(() -> listener.onFinish(0, NO_AD));
    }

    public static void setAdListener(AdsListener listener) {
        adListener = listener;
    }

    public static void setEnableAds(boolean enable) {
    }

    public static void setDefaultAdsIrl(Activity activity, String id, String network) {
    }

    public static void setDefaultAdsFlurry(Activity activity, String params, String id1, String id2, String id3,
                                           String idFb, int type, int count) {
    }

    public static void loadAds(Activity activity, String params) {
    }

    public static void loadAndShow(Activity activity, String params) {
        noAd(params);
    }

    public static void showAds(Activity activity, String params) {
        noAd(params);
    }

    public static void showBanner(String name, Activity activity, String viewName, NTBNListener listener) {
        handler.post(() -> listener.onFinish(false, NO_AD));
    }

    public static void showBanner(String name, Activity activity, ViewGroup view, NTBNListener listener) {
        handler.post(() -> listener.onFinish(false, NO_AD));
    }

    public static void showNative(String name, Activity activity, String viewName, NTBNListener listener) {
        handler.post(() -> listener.onFinish(false, NO_AD));
    }

    public static void showNative(String name, Activity activity, ViewGroup view, NTBNListener listener) {
        handler.post(() -> listener.onFinish(false, NO_AD));
    }

    public static void showBannerG(String name, Activity activity, int layoutId, BannerGListener listener) {
        handler.post(() -> listener.onError(NO_AD));
    }

    private static void noAd(final String params) {
        handler.post(() -> {
            if (adListener != null) {
                adListener.onError(params, NO_AD);
            }
        });
    }
}
