// Stand-in for the Appodeal SDK (not available here): its device helpers.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class ak {
    /** True when every named class loads. */
    public static boolean a(String[] classNames) {
        try {
            for (String name : classNames)
                Class.forName(name);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** Screen width in dp. */
    public static float g(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    /** Screen height in dp. */
    public static float h(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    /** The last known location, or null when none is known or it may not be read. */
    public static Location e(Activity activity) {
        try {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The connection: c is true on a connected Wi-Fi or Ethernet network. */
    public static a b(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return new a(info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET));
    }

    public static class a {
        public final boolean c;

        a(boolean fast) {
            c = fast;
        }
    }
}
