package com.appodeal.ads.a;

import com.appodeal.ads.d_2;
import com.appodeal.ads.f_2;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;

/**
 * The Flurry banner listener of i. As in b, field b holds the slot and c the request id.
 */
class j
  implements FlurryAdBannerListener
{
  private final d_2 a;
  private final int c;
  private final int b;
  
  /**
   * The arguments come in the order network, slot, request id; the fields are declared in a
   * different order.
   */
  j(d_2 network, int slot, int requestId)
  {
    this.a = network;
    this.b = slot;
    this.c = requestId;
  }
  
  @Override
  public void onFetched(FlurryAdBanner banner)
  {
    // A fetched banner counts as loaded; i displays it when the SDK shows the slot.
    f_2.a(this.b, this.c, this.a);
  }
  
  @Override
  public void onAppExit(FlurryAdBanner banner)
  {
    // Passes no request id, unlike the load callbacks.
    f_2.b(this.b, this.a);
  }
  
  /**
   * The same three arguments as onFetched, but to f_2.b instead of f_2.a.
   */
  @Override
  public void onError(FlurryAdBanner banner, FlurryAdErrorType type, int errorCode)
  {
    // The error type and code are not passed on.
    f_2.b(this.b, this.c, this.a);
  }
}
