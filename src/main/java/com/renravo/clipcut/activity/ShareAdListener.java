/*
 * A Google Mobile Ads AdListener tied to a ClipShareActivity. A failed load does nothing.
 */
package com.renravo.clipcut.activity;

import com.google.android.gms.ads.AdListener;

class ShareAdListener extends AdListener
{
  final ClipShareActivity ref;

  ShareAdListener(ClipShareActivity paramShareActivity) {
    this.ref = paramShareActivity;
  }

  @Override
  public void onAdFailedToLoad(int i)
  {
  }
}
