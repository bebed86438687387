/*
 * Flurry banner adapter registered as "flurry", active only when ak.a accepts both FlurryAgent and
 * FlurryAdBanner. A load starts a Flurry session, creates a RelativeLayout container and a
 * FlurryAdBanner bound to it, sets targeting and a j listener, fixes the height at 50 and fetches.
 * Showing calls displayAd before the base show logic, and destroying matches the container
 * returned by a() rather than the banner itself.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appodeal.ads.ak;
import com.appodeal.ads.c_2;
import com.appodeal.ads.d_2;
import com.appodeal.ads.g_2;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;

public class i
  extends g_2
{
  private static d_2 b;
  private FlurryAdBanner d;
  private ViewGroup c;
  
  public static d_2 f()
  {
    if (b == null)
    {
      i network = null;
      if (ak.a(h())) {
        network = new i();
      }
      b = new d_2(g(), network);
    }
    return b;
  }
  
  private static String g()
  {
    return "flurry";
  }
  
  private static String[] h()
  {
    return new String[] { "com.flurry.android.FlurryAgent", "com.flurry.android.ads.FlurryAdBanner" };
  }
  
  @Override
  protected void a(View view)
  {
    // Only the container from the latest load is recognised; null or other views are ignored, and
    // d must already be set by a load.
    if ((view != null) && (view.equals(this.c))) {
      this.d.destroy();
    }
  }
  
  @Override
  public ViewGroup a()
  {
    return this.c;
  }
  
  @Override
  public void a(Activity activity, int slot, int requestId)
  {
    try
    {
      // A missing app_key or placement_key throws JSONException, which leaves through the
      // unchecked rethrow below.
      String appKey = c_2.r_2.get(slot).g.getString("app_key");
      String placementKey = c_2.r_2.get(slot).g.getString("placement_key");
      // init and onStartSession run on every load, before the container and banner are created.
      FlurryAgent.init(activity, appKey);
      FlurryAgent.onStartSession(activity);
      this.c = new RelativeLayout(activity);
      this.d = new FlurryAdBanner(activity, this.c, placementKey);
      this.d.setListener(new j(b, slot, requestId));
      this.d.setTargeting(com.appodeal.ads.networks.g.a(activity));
      this.a = 50;
      this.d.fetchAd();
      return;
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }
  
  @Override
  public void a(Activity activity, d_2 network, int slot, c_2.b options, boolean flag, c_2.b otherOptions)
  {
    // displayAd runs on the banner from the most recent load before the base class handles the
    // show.
    this.d.displayAd();
    super.a(activity, network, slot, options, flag, otherOptions);
  }
  
  @Override
  public boolean e()
  {
    return true;
  }
  
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
