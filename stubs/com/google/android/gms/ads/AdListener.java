/* Stand-in for the Google Mobile Ads listener (no ad network here). */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
