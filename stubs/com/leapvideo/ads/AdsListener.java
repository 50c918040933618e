/* Stand-in for the leapvideo ad SDK's listener of interstitial ads (no ad network here). */
package com.leapvideo.ads;

public interface AdsListener {
    void onStartLoad(String params);

    void onLoaded(String params);

    void onError(String params, String message);

    void onAdOpened(String params);

    void onDismissed(String params);
}
