// Stand-in for the StartApp SDK (not available here): holds the ids it is initialised with.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
    public static String devId;
    public static String appId;
    public static boolean returnAds;

    private StartAppSDK() {}

    public static void init(Context context, String devId, String appId, boolean returnAds) {
        StartAppSDK.devId = devId;
        StartAppSDK.appId = appId;
        StartAppSDK.returnAds = returnAds;
    }
}
