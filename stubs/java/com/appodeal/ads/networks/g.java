// Stand-in for the Appodeal SDK (not available here): the Flurry targeting it sends.
package com.appodeal.ads.networks;

import android.app.Activity;

import com.appodeal.ads.AppodealSettings;
import com.flurry.android.ads.FlurryAdTargeting;

public class g {
    /** Test ads in the SDK's test mode. */
    public static FlurryAdTargeting a(Activity activity) {
        FlurryAdTargeting targeting = new FlurryAdTargeting();
        targeting.setEnableTestAds(AppodealSettings.a);
        return targeting;
    }
}
