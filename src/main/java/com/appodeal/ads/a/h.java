package com.appodeal.ads.a;

import com.appodeal.ads.d_2;
import com.appodeal.ads.f_2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * The Facebook banner listener of g. As in b, field b holds the slot and c the request id.
 */
class h
  implements AdListener
{
  private final d_2 a;
  private final int c;
  private final int b;
  
  /**
   * The arguments come in the order network, slot, request id; the fields are declared in a
   * different order.
   */
  h(d_2 network, int slot, int requestId)
  {
    this.a = network;
    this.b = slot;
    this.c = requestId;
  }
  
  @Override
  public void onError(Ad ad, AdError error)
  {
    // The error is not passed on.
    f_2.b(this.b, this.c, this.a);
  }
  
  @Override
  public void onAdLoaded(Ad ad)
  {
    // Slot, request id and network, in that order, as in onError.
    f_2.a(this.b, this.c, this.a);
  }
  
  @Override
  public void onAdClicked(Ad ad)
  {
    // A click opens the ad outside the app; passes no request id, unlike the load callbacks.
    f_2.b(this.b, this.a);
  }
}
