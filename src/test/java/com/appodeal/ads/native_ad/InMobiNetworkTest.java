/*
 * Tests InMobiNetwork's native ad loading by setting static fields on InMobiNative and InMobiSdk
 * (fill, content) and reading them back (accountId, bound). They also check what NativeAdNetwork
 * records as delivered and what AdFailureReporter records as failed. setUp clears this shared
 * static state and registers request 5 with an account and placement id, so every test starts
 * alike. The delivery string for loadAd(activity, 5, 2, 3) shows that its second and third
 * arguments are the request and type and the last is the wanted count.
 */
package com.appodeal.ads.native_ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.appodeal.ads.AdFailureReporter;
import com.appodeal.ads.AdNetworkInfo;
import com.appodeal.ads.AdRequestRegistry;
import com.appodeal.ads.NativeAdBase;
import com.appodeal.ads.NativeAdNetwork;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InMobiNetworkTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // These lists are static and outlive a test, so without clearing them earlier deliveries
        // and reports would show up in later assertions.
        NativeAdNetwork.deliveries.clear();
        NativeAdNetwork.deliveredAds.clear();
        AdFailureReporter.reports.clear();
        InMobiNative.bound.clear();
        // Every loaded native reports this content unless a test replaces it, as the failure and
        // plain-ad cases do.
        InMobiNative.content = "{\"title\":\"T\",\"description\":\"D\",\"cta\":\"C\",\"rating\":4.5,"
                + "\"icon\":{\"url\":\"i.png\"},\"screenshots\":{\"url\":\"s.png\"}}";
        // loadAd reads request 5 for acc_id, which reaches InMobiSdk, and placement_id, which
        // later shows up on the bound native.
        AdRequestRegistry.requests.put(5, new AdRequestRegistry.Request(
                new JSONObject().put("acc_id", "acc-1").put("placement_id", 1234)));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadAdInitsSdkAndChainsLoadsUntilCount() throws Exception {
        AdNetworkInfo network = InMobiNetwork.getNetwork();
        // getNetwork hands back the same instance on every call.
        assertSame(network, InMobiNetwork.getNetwork());
        // fill is the number of loads that may still succeed: three ads for a count of 3 take it
        // from 5 to 2, so loads are chained until the count is reached and then stop.
        InMobiNative.fill = 5;
        network.instance.loadAd(activity, 5, 2, 3);
        assertEquals("acc-1", InMobiSdk.accountId);
        assertEquals(2, InMobiNative.fill);
        assertEquals(asList("delivered request 5 type 2 inmobi: 3 of 3"), NativeAdNetwork.deliveries);
    }

    @Test
    public void failedLoadDeliversWhatItHasOrReportsFailure() throws Exception {
        NativeAdNetwork inMobi = InMobiNetwork.getNetwork().instance;
        InMobiNative.fill = 1;
        // One load succeeds and the next fails, so the single ad in hand is delivered as 1 of 3
        // instead of a failure.
        inMobi.loadAd(activity, 5, 2, 3);
        // fill is now 0, so the first load fails with nothing in hand and a failure is reported.
        inMobi.loadAd(activity, 5, 2, 3);
        InMobiNative.fill = 1;
        InMobiNative.content = "{\"icon\":{}}";
        // An icon object without a url makes this load fail, whereas the empty content in the next
        // test is still delivered.
        inMobi.loadAd(activity, 5, 2, 3);
        assertEquals(asList("delivered request 5 type 2 inmobi: 1 of 3"), NativeAdNetwork.deliveries);
        assertEquals(asList("failed request 5 type 2 inmobi", "failed request 5 type 2 inmobi"), AdFailureReporter.reports);
    }

    @Test
    public void nativeAdReadsContentAndBindsRegisteredView() throws Exception {
        NativeAdNetwork inMobi = InMobiNetwork.getNetwork().instance;
        InMobiNative.fill = 1;
        inMobi.loadAd(activity, 5, 2, 1);
        InMobiNative.fill = 1;
        InMobiNative.content = "{}";
        // Content {} gives the second delivered ad, which shows the defaults for missing fields.
        inMobi.loadAd(activity, 5, 2, 1);
        NativeAdBase ad = NativeAdNetwork.deliveredAds.get(0);
        NativeAdBase plain = NativeAdNetwork.deliveredAds.get(1);
        assertEquals("T D C 4.5 i.png s.png", ad.getTitle() + " " + ad.getDescription() + " "
                + ad.getCallToAction() + " " + ad.getRating() + " " + ad.getIconUrl() + " " + ad.getScreenshotUrl());
        // Missing fields fall back to an empty description, the call to action Install, a rating
        // of 0.0 and a null icon url.
        assertEquals(" Install 0.0 null", plain.getDescription() + " " + plain.getCallToAction() + " "
                + plain.getRating() + " " + plain.getIconUrl());
        View view = new View(activity);
        // Registering binds an InMobiNative keyed by the view, carrying the request's placement
        // id.
        ad.registerViewForInteraction(view);
        InMobiNative bound = InMobiNative.bound.get(view);
        assertEquals(1234, bound.getPlacementId());
        // A click on the registered view is passed to the bound native, which then holds click
        // parameters.
        view.performClick();
        assertNotNull(bound.getClickParams());
        // Unregistering removes both the binding and the view's click listener.
        ad.unregisterViewForInteraction();
        assertFalse(InMobiNative.bound.containsKey(view));
        assertFalse(view.hasOnClickListeners());
    }
}
