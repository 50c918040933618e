package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads listener (no ad network here). */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
