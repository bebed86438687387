// Stand-in for the AppLovin SDK (not available here): the interstitial activity; its access$ entries keep what
// they receive in calls, for examples and tests to read.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppLovinInterstitialActivity extends Activity {
    /** The displayed ad. */
    public AppLovinAdImpl g;
    /** When set, a displayed ad is not passed on. */
    public boolean i;
    public final List<String> calls = new ArrayList<>();

    static void access$6800(AppLovinInterstitialActivity activity, int index, UUID id) {
        activity.calls.add("access$6800 " + index + " " + id);
    }

    static void access$6900(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.calls.add("access$6900 " + ad);
    }

    static void access$7300(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.calls.add("access$7300 " + ad);
    }
}
