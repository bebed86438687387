/*
 * Runnable that, when run, passes its stored int and UUID back to its interstitial activity
 * through a static accessor.
 */
package com.applovin.adview;

import java.util.UUID;

class h
  implements Runnable
{
  final int a;
  final UUID b;
  final AppLovinInterstitialActivity c;
  
  h(AppLovinInterstitialActivity activity, int adIndex, UUID adId)
  {
    this.c = activity;
    this.a = adIndex;
    this.b = adId;
  }
  
  @Override
  public void run()
  {
    AppLovinInterstitialActivity.access$6800(this.c, this.a, this.b);
  }
}
