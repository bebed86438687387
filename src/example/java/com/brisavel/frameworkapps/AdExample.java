// Example: starts ExampleAdActivity once per ad network and prints what the ad stand-ins received. Run (see README):
//   mvn -B -ntp test -Dtest=AdExample -Dsurefire.failIfNoSpecifiedTests=false
package com.brisavel.frameworkapps;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each pass feeds ExampleAdActivity one network name through the intent extras "banner" and
 * "interstitial", then prints the ad views it finds and the static values the ad classes recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    @Test
    public void run() {
        for (String network : new String[] {"admob", "startapp", "appodeal"}) {
            // Clears the recorded StartApp ids and Appodeal key, types and banner view before each
            // pass, so every printout shows only what that network's pass set.
            StartAppSDK.devId = StartAppSDK.appId = Appodeal.appKey = null;
            Appodeal.types = Appodeal.bannerViewId = 0;
            Intent intent = new Intent().putExtra("banner", network).putExtra("interstitial", network);
            // setup() runs create, start and resume, so initAd has already run when the views are
            // inspected.
            ExampleAdActivity activity = Robolectric.buildActivity(ExampleAdActivity.class, intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The content frame's parent is listed by class to show any view placed around the
            // content, not only inside it.
            ViewGroup parent = (ViewGroup) content.getParent();
            System.out.println(network + ":");
            // Only AdView children are reported; any other child of the content frame is skipped.
            for (int i = 0; i < content.getChildCount(); i++)
                if (content.getChildAt(i) instanceof AdView) {
                    AdView ad = (AdView) content.getChildAt(i);
                    System.out.println("  AdMob banner " + ad.getAdUnitId() + " " + ad.getAdSize()
                            + ", test devices " + ad.getLastRequest().getTestDevices());
                }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                System.out.println("  content parent child " + i + ": " + child.getClass().getSimpleName());
            }
            System.out.println("  StartApp ids " + StartAppSDK.devId + " " + StartAppSDK.appId);
            System.out.println("  Appodeal key " + Appodeal.appKey + " types " + Appodeal.types
                    + " banner view " + Appodeal.bannerViewId);
        }
    }
}
