/* Stand-in for the leapvideo ad SDK's banner listener (no ad network here). */
package com.leapvideo.ads;

public interface BannerGListener {
    void onLoaded(String message);

    void onError(String message);
}
