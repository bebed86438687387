package com.appodeal.ads.a;

import android.content.Intent;
import android.net.Uri;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.d_2;
import com.appodeal.ads.f_2;

import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;

/**
 * The MRAID view listener of e and k, both for the view's events and for what the creative asks of the host. As
 * in b, field b holds the slot and c the request id.
 */
class m
  implements MRAIDViewListener, MRAIDNativeFeatureListener
{
  private final d_2 a;
  private final int c;
  private final int b;
  
  /**
   * The arguments come in the order network, slot, request id, as in h and j.
   */
  m(d_2 network, int slot, int requestId)
  {
    this.a = network;
    this.b = slot;
    this.c = requestId;
  }
  
  @Override
  public void mraidViewLoaded(MRAIDView view)
  {
    f_2.a(this.b, this.c, this.a);
  }
  
  @Override
  public void mraidViewNoFill(MRAIDView view)
  {
    f_2.b(this.b, this.c, this.a);
  }
  
  @Override
  public void mraidNativeFeatureOpenBrowser(String url)
  {
    // The ad's page opens in the browser, in the context the views are built in, and the user leaves the app.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // The flag lets the start succeed when Appodeal.b_3 is not an activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Appodeal.b_3.startActivity(intent);
    // Reported after the browser starts, with the two-argument f_2.b that h.onAdClicked and
    // j.onAppExit also use.
    f_2.b(this.b, this.a);
  }
}
