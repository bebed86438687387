/*
 * Display listener tied to one interstitial activity that relays display and hide events to it.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class i
  implements AppLovinAdDisplayListener
{
  final AppLovinInterstitialActivity a;
  
  i(AppLovinInterstitialActivity activity)
  {
    this.a = activity;
  }
  
  @Override
  public void adDisplayed(AppLovinAd ad)
  {
    // The ad is recorded before the flag check, and the cast fails for any AppLovinAd that is not
    // an AppLovinAdImpl.
    this.a.g = (AppLovinAdImpl)ad;
    if (!this.a.i) {
      AppLovinInterstitialActivity.access$7300(this.a, ad);
    }
  }
  
  @Override
  public void adHidden(AppLovinAd ad)
  {
    AppLovinInterstitialActivity.access$6900(this.a, ad);
  }
}
