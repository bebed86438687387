// Example: does the ad SDK host's part (fills a banner slot and a native request, calls each banner adapter, the
// InMobi native network and the AppLovin callbacks) and prints what the SDK's stand-ins received. It sits in
// com.applovin.adview because h and i are package-private. Run (see README):
//   mvn -B -ntp test -Dtest=AdSdkExample -Dsurefire.failIfNoSpecifiedTests=false
package com.applovin.adview;

import android.app.Activity;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.appodeal.ads.AdFailureReporter;
import com.appodeal.ads.AdRequestRegistry;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAdNetwork;
import com.appodeal.ads.c_2;
import com.appodeal.ads.d_2;
import com.appodeal.ads.f_2;
import com.appodeal.ads.native_ad.InMobiNetwork;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it is a live context for
        // every call below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Appodeal.initialize(activity, "example-app-key", Appodeal.BANNER);

        // Banner slot 0 with the settings the adapters read.
        c_2.r_2.add(new c_2.b(new JSONObject()
                .put("admob_key", "ca-app-pub-example/banner")
                .put("url", "https://ads.example.com/banner")
                .put("facebook_key", "example_placement")
                .put("app_key", "EXAMPLEFLURRYKEY")
                .put("placement_key", "example_space")
                .put("width", 320).put("height", 50).put("speed_limit", 100)));
        // The five banner networks, each called through its adapter in field b.
        d_2[] networks = { com.appodeal.ads.a.a.f(), com.appodeal.ads.a.e.f(), com.appodeal.ads.a.g.f(),
                com.appodeal.ads.a.i.f(), com.appodeal.ads.a.k.f() };
        int requestId = 1;
        // Every adapter gets slot 0 and its own request id, 1 to 5 in this order, so no two calls
        // share an id.
        for (d_2 network : networks) {
            System.out.println("banner network " + network + ": adapter " + network.b.getClass().getName());
            network.b.a(activity, 0, requestId++);
        }
        System.out.println("f_2 received:");
        for (String report : f_2.reports)
            System.out.println("  " + report);

        // Native request 10: two InMobi ads.
        AdRequestRegistry.requests.put(10, new AdRequestRegistry.Request(new JSONObject()
                .put("acc_id", "example-account").put("placement_id", 1234567890L)));
        // Request 10 is the id the account and placement were registered under just above.
        InMobiNetwork.getNetwork().instance.loadAd(activity, 10, 1, 2);
        System.out.println("native deliveries: " + NativeAdNetwork.deliveries);
        System.out.println("native failures: " + AdFailureReporter.reports);

        // AppLovin: the interstitial activity's runnable and display listener.
        AppLovinInterstitialActivity interstitial = Robolectric.buildActivity(AppLovinInterstitialActivity.class).get();
        // A fixed UUID keeps the printed output the same from run to run.
        new h(interstitial, 0, UUID.fromString("00000000-0000-0000-0000-000000000001")).run();
        i listener = new i(interstitial);
        AppLovinAdImpl ad = new AppLovinAdImpl();
        listener.adDisplayed(ad);
        listener.adHidden(ad);
        System.out.println("interstitial activity received: " + interstitial.calls);
        // == compares references, so this is true only for this same ad object, not an equal one.
        System.out.println("interstitial activity holds the displayed ad: " + (interstitial.g == ad));
    }
}
