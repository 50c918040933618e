/*
 * Interstitial ad contract: load it, show it for a key, close it.
 */
package app.ad;

import android.app.Activity;

public interface InterstitialAd {
    void load();
    void show(Activity activity, String key);
    void close();
}
