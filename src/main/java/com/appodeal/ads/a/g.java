/*
 * Facebook banner adapter registered as "facebook", usable only when ak.a accepts
 * com.facebook.ads.AdView. Below API 11 a load fails at once; otherwise it reads facebook_key,
 * builds a 90-high view when c_2.n_2 is set and the screen height exceeds 720, or a 50-high one
 * otherwise, turns off auto refresh and loads with an h listener. Every throwable, including a
 * JSONException for a missing key, is rethrown unchecked.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.ak;
import com.appodeal.ads.c_2;
import com.appodeal.ads.d_2;
import com.appodeal.ads.f_2;
import com.appodeal.ads.g_2;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class g
  extends g_2
{
  private static d_2 b;
  private AdView c;
  
  public static d_2 f()
  {
    if (b == null)
    {
      g network = null;
      if (ak.a(h())) {
        network = new g();
      }
      b = new d_2(g(), network);
    }
    return b;
  }
  
  public static String g()
  {
    return "facebook";
  }
  
  public static String[] h()
  {
    return new String[] { "com.facebook.ads.AdView" };
  }
  
  @Override
  public void a(View view)
  {
    if ((view instanceof AdView)) {
      ((AdView)view).destroy();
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
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
      {
        // This failure is reported synchronously and no new view is made, so c and a keep the
        // values from any earlier load.
        f_2.b(slot, requestId, b);
      }
      else
      {
        String key = c_2.r_2.get(slot).g.getString("facebook_key");
        float screenHeight = ak.h(activity);
        // Example: with c_2.n_2 set, a height of 800 gives 90, while a height of 720 gives 50.
        if ((c_2.n_2) && (screenHeight > 720.0F))
        {
          this.c = new AdView(activity, key, AdSize.BANNER_HEIGHT_90);
          this.a = 90;
        }
        else
        {
          this.c = new AdView(activity, key, AdSize.BANNER_HEIGHT_50);
          this.a = 50;
        }
        // With auto refresh off, each ad comes only from an explicit load.
        this.c.disableAutoRefresh();
        this.c.setAdListener(new h(b, slot, requestId));
        this.c.loadAd();
      }
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }
  
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
