/*
 * Banner adapter that loads an AdMob AdView, registered once under "admob" in a shared d_2 entry
 * whose network object exists only when ak.a accepts the AdView class name. A load reads the
 * slot's admob_key from c_2.r_2, creates the view, picks an ad size and stores its height in a,
 * builds a request and attaches a b listener that reports the result against the shared entry. a()
 * returns the view from the most recent load, and a(View) destroys a view of that type.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AppodealSettings;
import com.appodeal.ads.ak;
import com.appodeal.ads.c_2;
import com.appodeal.ads.d_2;
import com.appodeal.ads.g_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;

public class a
  extends g_2
{
  private static d_2 b;
  private AdView c;
  
  public static d_2 f()
  {
    // The first call fixes b for the process; when ak.a rejects the class list the entry is still
    // created, with a null network.
    if (b == null)
    {
      a network = null;
      if (ak.a(h())) {
        network = new a();
      }
      b = new d_2(g(), network);
    }
    return b;
  }
  
  private static String g()
  {
    return "admob";
  }
  
  private static String[] h()
  {
    return new String[] { "com.google.android.gms.ads.AdView" };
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
    throws JSONException
  {
    // A slot config without admob_key throws JSONException here, before any view exists.
    String key = c_2.r_2.get(slot).g.getString("admob_key");
    this.c = new AdView(activity);
    this.c.setAdUnitId(key);
    float screenWidth = ak.g(activity);
    float screenHeight = ak.h(activity);
    // Smart banners choose height from screen height: 400 gives 32, 600 gives 50, 800 gives 90.
    if ((c_2.m) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH))
    {
      this.c.setAdSize(AdSize.SMART_BANNER);
      if (screenHeight <= 400.0F) {
        this.a = 32;
      } else if (screenHeight > 720.0F) {
        this.a = 90;
      } else {
        this.a = 50;
      }
    }
    else if ((c_2.n_2) && (screenWidth >= 728.0F) && (screenHeight > 720.0F))
    {
      this.c.setAdSize(AdSize.LEADERBOARD);
      this.a = 90;
    }
    else
    {
      this.c.setAdSize(AdSize.BANNER);
      this.a = 50;
    }
    AdRequest.Builder builder = new AdRequest.Builder();
    builder.tagForChildDirectedTreatment(AppodealSettings.d);
    if (AppodealSettings.a)
    {
      // In test mode both the value from networks.c.a and the emulator id are added as test
      // devices.
      builder.addTestDevice(com.appodeal.ads.networks.c.a(activity));
      builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
    }
    // only set the location when this builder version offers setLocation
    try
    {
      builder.getClass().getDeclaredMethod("setLocation", new Class[] { Location.class });
      builder.setLocation(ak.e(activity));
    }
    catch (NoSuchMethodException e)
    {
      Appodeal.a(e);
    }
    AdRequest request = builder.build();
    // The listener keeps the size chosen above so that onAdLoaded can tell smart banners apart.
    this.c.setAdListener(new b(b, slot, requestId, this.c.getAdSize()));
    this.c.loadAd(request);
  }
  
  @Override
  public boolean e()
  {
    return true;
  }
}
