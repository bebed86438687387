/*
 * AdMob listener that reports one load's outcome for a slot and request id to f_2 against the
 * shared d_2 entry; open and close events do nothing.
 */
package com.appodeal.ads.a;

import com.appodeal.ads.d_2;
import com.appodeal.ads.f_2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

class b
  extends AdListener
{
  private final AdSize d;
  private final d_2 a;
  private final int c;
  private final int b;
  
  b(d_2 network, int slot, int requestId, AdSize adSize)
  {
    this.a = network;
    this.b = slot;
    this.c = requestId;
    this.d = adSize;
  }
  
  @Override
  public void onAdClosed() {}
  
  @Override
  public void onAdFailedToLoad(int errorCode)
  {
    f_2.b(this.b, this.c, this.a);
  }
  
  @Override
  public void onAdLeftApplication()
  {
    // Leaving the app is reported with the slot and entry only, without the request id.
    f_2.b(this.b, this.a);
  }
  
  @Override
  public void onAdLoaded()
  {
    // Identity comparison with the SMART_BANNER constant picks the f_2.a overload that passes
    // true; every other size uses the three-argument call.
    if (this.d == AdSize.SMART_BANNER) {
      f_2.a(this.b, this.c, this.a, true);
    } else {
      f_2.a(this.b, this.c, this.a);
    }
  }
  
  @Override
  public void onAdOpened() {}
}
