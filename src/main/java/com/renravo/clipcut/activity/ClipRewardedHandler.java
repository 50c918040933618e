package com.renravo.clipcut.activity;

import android.app.Activity;
import android.view.View;

import com.leapvideo.ads.AdCenter;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;

/**
 * Rewarded ads of a screen: loads them when the screen starts and shows the one that removes the
 * watermark. Only a granted reward may call the listener; the ad centre reports no rewards, so the
 * watermark stays.
 */
public class ClipRewardedHandler {

    public interface RewardedHandlerListener {
        void cancelWatermark();

        void buy(BuyMaterial buyMaterial);

        void cancelBuy(BuyMaterial buyMaterial);

        void showBuyView(WBRes res);
    }

    private Activity activity;
    private RewardedHandlerListener listener;
    private final String rewardedAdId;
    private final String removeWatermarkAdId;

    /**
     * The Facebook unit is the same rewarded ad on the other network; the ad centre picks the
     * network itself, so only the AdMob units are asked for.
     */
    public ClipRewardedHandler(Activity activity, RewardedHandlerListener listener, String rewardedAdId,
                               String facebookRewardedAdId, String removeWatermarkAdId) {
        // The Facebook unit is not kept; only the two AdMob units are used below.
        this.activity = activity;
        this.listener = listener;
        this.rewardedAdId = rewardedAdId;
        this.removeWatermarkAdId = removeWatermarkAdId;
    }

    public void loadRewardedAD() {
        // After onDestroy the activity is null, so loads and shows do nothing.
        if (activity != null) {
            // Both units are loaded together so either can be shown later without waiting for a
            // load.
            AdCenter.loadAds(activity, rewardedAdId);
            AdCenter.loadAds(activity, removeWatermarkAdId);
        }
    }

    /**
     * The Tencent module is China-only and loaded by reflection; this build has none, so the
     * same rewarded ads are loaded.
     */
    public void loadTencentdAD(View rootView) {
        // rootView is not used.
        loadRewardedAD();
    }

    /** The rewarded ad that unlocks a premium material. */
    public void showRewardedAd() {
        if (activity != null) {
            AdCenter.showAds(activity, rewardedAdId);
        }
    }

    public void showCancelWatermarkRewardedAd() {
        if (activity != null) {
            AdCenter.showAds(activity, removeWatermarkAdId);
        }
    }

    /**
     * onResume and onPause do nothing; screens call them so they match their own lifecycle.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Dropping both references means a finished screen is not held. Every later call does
        // nothing.
        activity = null;
        listener = null;
    }
}
