/* Stand-in for the leapvideo ad SDK's native/banner result listener (no ad network here). */
package com.leapvideo.ads;

public interface NTBNListener {
    void onFinish(boolean loaded, String message);
}
