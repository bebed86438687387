/*
 * Banner adapter registered as "appnexus" that needs the MRAIDView class. A load passes the slot's
 * url to a networks.e request whose results arrive through the inner callback a. On failure it
 * reports f_2.b; on success it reads the markup and a width and height from the pair, rejects
 * sizes above c_2.d() or c_2.c(), and otherwise builds an MRAIDView whose events go to an m
 * listener. a() returns the view from the last successful load.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.util.Pair;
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

public class e
  extends g_2
{
  private static d_2 b;
  private MRAIDView c;
  
  public static d_2 f()
  {
    if (b == null)
    {
      e network = null;
      if (ak.a(i())) {
        network = new e();
      }
      b = new d_2(h(), network);
    }
    return b;
  }
  
  private static String h()
  {
    return "appnexus";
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
    return this.c;
  }
  
  @Override
  public void a(Activity activity, int slot, int requestId)
    throws JSONException
  {
    // The request object is not kept, so results come only through the callback; a missing url
    // throws JSONException before the request starts.
    new com.appodeal.ads.networks.e(activity, new a(), slot, requestId, c_2.r_2.get(slot).g.getString("url"));
  }
  
  private class a
    implements com.appodeal.ads.networks.e.a
  {
    a() {}
    
    @Override
    public void a(int slot, int requestId)
    {
      f_2.b(slot, requestId, e.b);
    }
    
    @Override
    public void a(Pair<String, Pair<Integer, Integer>> pair, int slot, int requestId)
    {
      try
      {
        // pair.second holds width then height, and the height is stored in a before the size
        // check, so a rejected creative still leaves its height there.
        int width = pair.second.first.intValue();
        e.this.a = pair.second.second.intValue();
        m listener = new m(e.b, slot, requestId);
        // Example: with c_2.d() at 320 and a width of 728, the load is reported as failed and no
        // view is built.
        if ((width > c_2.d()) || (e.this.a > c_2.c()))
        {
          f_2.b(slot, requestId, e.b);
        }
        else
        {
          e.this.c = new MRAIDView(Appodeal.b_3, null, pair.first, null, listener, listener, width, e.this.a);
          return;
        }
      }
      catch (Exception exception)
      {
        Appodeal.a(exception);
        f_2.b(slot, requestId, e.b);
      }
    }
  }
}
