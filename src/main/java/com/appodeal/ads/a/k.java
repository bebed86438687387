/*
 * Banner adapter registered as "inner-active" that needs the MRAIDView class. A load reads url,
 * width (default 320), height (default 50) and speed_limit (default 100) from the slot config,
 * then either starts a networks.h request or reports failure. Its callback rejects sizes above
 * c_2.d() or c_2.c() and otherwise builds an MRAIDView with an m listener. Here a() calls show()
 * before returning the view, so it needs a completed load.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.ak;
import com.appodeal.ads.c_2;
import com.appodeal.ads.d_2;
import com.appodeal.ads.f_2;
import com.appodeal.ads.g_2;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

public class k
  extends g_2
{
  private static d_2 b;
  private MRAIDView c;
  private int d;
  
  public static d_2 f()
  {
    if (b == null)
    {
      k network = null;
      if (ak.a(i())) {
        network = new k();
      }
      b = new d_2(h(), network);
    }
    return b;
  }
  
  private static String h()
  {
    return "inner-active";
  }
  
  private static String[] i()
  {
    return new String[] { "org.nexage.sourcekit.mraid.MRAIDView" };
  }
  
  @Override
  public void a(View view)
  {
    if ((view instanceof MRAIDView)) {
      ((MRAIDView)view).destroy();
    }
  }
  
  @Override
  public ViewGroup a()
  {
    this.c.show();
    return this.c;
  }
  
  @Override
  public void a(Activity activity, int slot, int requestId)
    throws JSONException
  {
    // The url is required and throws JSONException if absent; the three numeric keys fall back to
    // their defaults.
    String url = c_2.r_2.get(slot).g.getString("url");
    this.d = c_2.r_2.get(slot).g.optInt("width", 320);
    this.a = c_2.r_2.get(slot).g.optInt("height", 50);
    Integer speedLimit = c_2.r_2.get(slot).g.optInt("speed_limit", 100);
    // A speed_limit of -1 loads only when ak.b(activity).c is true; any other value always loads.
    if ((speedLimit.intValue() != -1) || (ak.b(activity).c)) {
      new com.appodeal.ads.networks.h(activity, new a(), slot, requestId, url, speedLimit);
    } else {
      f_2.b(slot, requestId, b);
    }
  }
  
  private class a
    implements com.appodeal.ads.networks.h.a
  {
    a() {}
    
    @Override
    public void a(int slot, int requestId)
    {
      f_2.b(slot, requestId, k.b);
    }
    
    @Override
    public void a(String content, int slot, int requestId)
    {
      try
      {
        m listener = new m(k.b, slot, requestId);
        // Sizes come from the slot config, not the response; a 320 by 50 config fails when c_2.d()
        // is below 320.
        if ((k.this.d > c_2.d()) || (k.this.a > c_2.c()))
        {
          f_2.b(slot, requestId, k.b);
        }
        else
        {
          k.this.c = new MRAIDView(Appodeal.b_3, null, content, null, listener, listener, false, k.this.d, k.this.a, null, false);
          return;
        }
      }
      catch (Exception exception)
      {
        Appodeal.a(exception);
        f_2.b(slot, requestId, k.b);
      }
    }
  }
}
