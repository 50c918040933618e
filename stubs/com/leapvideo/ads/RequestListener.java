/* Stand-in for the leapvideo ad SDK's start-up listener (no ad network here). */
package com.leapvideo.ads;

public interface RequestListener {
    void onFinish(int status, String desc);

    void onScreenCreated(Object screen);

    void onScreenStart(Object screen);

    void onUpdate(boolean update);
}
