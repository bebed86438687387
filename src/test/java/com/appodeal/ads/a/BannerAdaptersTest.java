/*
 * Each test gets a d_2 from f() of a, e, g, i or k and calls b.a(activity, slot, request). Slots
 * are JSON settings appended to the shared list c_2.r_2, and results are read from the shared list
 * f_2.reports. setUp clears both lists and resets every static flag before each test, so reports
 * and slot indexes from one test cannot leak into the next. The tests cover required keys, banner
 * heights by screen size, size limits for MRAIDView creatives and loading with a speed limit of
 * -1.
 */
package com.appodeal.ads.a;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.c_2;
import com.appodeal.ads.d_2;
import com.appodeal.ads.f_2;
import com.appodeal.ads.g_2;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdaptersTest {
    private Activity activity;

    @Before
    public void setUp() {
        f_2.reports.clear();
        c_2.r_2.clear();
        // Defaults for every test; bannerSizesFollowScreen flips both flags.
        c_2.m = true;
        c_2.n_2 = false;
        AdView.fill = false;
        com.facebook.ads.AdView.fill = false;
        FlurryAdBanner.fill = false;
        com.appodeal.ads.networks.e.fill = false;
        com.appodeal.ads.networks.h.fill = false;
        // Both creatives get the same HTML, which the appnexus test reads back from
        // view.getData().
        com.appodeal.ads.networks.e.content = com.appodeal.ads.networks.h.content = "<b>ad</b>";
        // Lets the speed-limit test see that no load was requested.
        com.appodeal.ads.networks.h.lastUrl = null;
        // setup() takes the activity through its lifecycle before Appodeal.initialize and any load
        // use it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Appodeal.initialize(activity, "app-key", Appodeal.BANNER);
    }

    /** Adds a slot with these key, value pairs; returns its index. */
    private static int slot(Object... pairs) throws JSONException {
        JSONObject settings = new JSONObject();
        // Arguments alternate key then value, so an odd count throws at pairs[n + 1].
        for (int n = 0; n < pairs.length; n += 2)
            settings.put((String) pairs[n], pairs[n + 1]);
        c_2.r_2.add(new c_2.b(settings));
        // Because setUp empties the list, the first slot of a test is 0; the third call returns 2,
        // as in the size test.
        return c_2.r_2.size() - 1;
    }

    /** Loads the slot with the stand-in filling (request 3), then without (request 4). */
    private void load(d_2 network, int slot, Consumer<Boolean> fill) throws JSONException {
        // The fill flag is true for request 3 and false for request 4, so the first load succeeds
        // and the second fails.
        fill.accept(true);
        network.b.a(activity, slot, 3);
        fill.accept(false);
        network.b.a(activity, slot, 4);
    }

    /** f_2 got loaded, failed, then left-the-app (request 5's listener) for slot 0. */
    private static void assertReports(String network, String loadedFlag) {
        // loadedFlag is " true" only for admob; the third entry comes from the listener each test
        // builds for request 5.
        assertEquals(asList("loaded slot 0 request 3 " + network + loadedFlag, "failed slot 0 request 4 " + network,
                "left app slot 0 " + network), f_2.reports);
    }

    @Test
    public void admobLoadsSmartBannerAndReportsThroughB() throws Exception {
        d_2 network = a.f();
        int slot = slot("admob_key", "unit-1");
        load(network, slot, fill -> AdView.fill = fill);
        // Called with no arguments, b.a returns the view from the latest load.
        AdView view = (AdView) network.b.a();
        assertEquals("unit-1 smart_banner", view.getAdUnitId() + " " + view.getAdSize());
        // The listener is built directly for request 5, and its left-application call gives the
        // third report.
        new b(network, slot, 5, AdSize.SMART_BANNER).onAdLeftApplication();
        assertReports("admob", " true");
    }

    @Test
    public void appnexusBuildsCreativeViewReportingThroughM() throws Exception {
        d_2 network = e.f();
        int slot = slot("url", "url-a");
        // 300x45 is inside the 320x50 limit that mraidCreativesBeyondBannerBoundsAreRefused
        // checks.
        com.appodeal.ads.networks.e.width = 300;
        com.appodeal.ads.networks.e.height = 45;
        load(network, slot, fill -> com.appodeal.ads.networks.e.fill = fill);
        assertEquals("url-a", com.appodeal.ads.networks.e.lastUrl);
        MRAIDView view = (MRAIDView) network.b.a();
        assertEquals("<b>ad</b> 300x45", view.getData() + " " + view.getAdWidth() + "x" + view.getAdHeight());
        // Opening the browser starts an activity whose data is the given address, and it also
        // gives the left-app report.
        new m(network, slot, 5).mraidNativeFeatureOpenBrowser("https://ads.example.com/");
        assertEquals("https://ads.example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertReports("appnexus", "");
    }

    @Test
    public void facebookLoadsOneBannerAndReportsThroughH() throws Exception {
        d_2 network = g.f();
        int slot = slot("facebook_key", "fb-1");
        load(network, slot, fill -> com.facebook.ads.AdView.fill = fill);
        com.facebook.ads.AdView view = (com.facebook.ads.AdView) network.b.a();
        assertEquals("fb-1", view.getPlacementId());
        assertFalse(view.isAutoRefresh());
        new h(network, slot, 5).onAdClicked(view);
        assertReports("facebook", "");
    }

    @Test
    public void flurryStartsSessionAndFetchesReportingThroughJ() throws Exception {
        d_2 network = i.f();
        int slot = slot("app_key", "flurry-key", "placement_key", "space-1");
        // Taking the count first makes the test independent of sessions opened earlier; two loads
        // add two.
        int sessions = FlurryAgent.sessions;
        load(network, slot, fill -> FlurryAdBanner.fill = fill);
        assertEquals("flurry-key", FlurryAgent.apiKey);
        assertEquals(sessions + 2, FlurryAgent.sessions);
        new j(network, slot, 5).onAppExit(null);
        assertReports("flurry", "");
    }

    @Test
    public void innerActiveLoadsWrittenSizeAndShowsOnA() throws Exception {
        d_2 network = k.f();
        // Numbers go into the settings as JSON numbers, not strings.
        int slot = slot("url", "url-k", "width", 300, "height", 45, "speed_limit", 20);
        load(network, slot, fill -> com.appodeal.ads.networks.h.fill = fill);
        assertEquals("url-k", com.appodeal.ads.networks.h.lastUrl);
        // A limit of 20 still loads on Robolectric's default network, unlike -1 in the last test.
        assertEquals(Integer.valueOf(20), com.appodeal.ads.networks.h.lastSpeedLimit);
        MRAIDView view = (MRAIDView) network.b.a();
        // A show count of 1 means the view was shown once during the successful load.
        assertEquals("1 300x45", view.getShowCount() + " " + view.getAdWidth() + "x" + view.getAdHeight());
        // No listener is built here, so there is no third report.
        assertEquals(asList("loaded slot 0 request 3 inner-active", "failed slot 0 request 4 inner-active"), f_2.reports);
    }

    @Test
    public void adaptersBuildOnceAndThrowOnMissingKey() throws Exception {
        List<d_2> networks = asList(a.f(), e.f(), g.f(), i.f(), k.f());
        // Calling f() again gives an equal list.
        assertEquals(networks, asList(a.f(), e.f(), g.f(), i.f(), k.f()));
        // A slot with only a width lacks every network's key, so each load throws JSONException;
        // network.a labels the failing case.
        int slot = slot("width", 320);
        for (d_2 network : networks)
            assertThrows(network.a, JSONException.class, () -> network.b.a(activity, slot, 1));
        int appKeyOnly = slot("app_key", "flurry-key");
        // The app key alone is not enough for i; placement_key is also required.
        assertThrows(JSONException.class, () -> i.f().b.a(activity, appKeyOnly, 2));
        // Loads that throw add no report.
        assertEquals(emptyList(), f_2.reports);
    }

    /** The banner height (g_2.a) the adapter sets on a screen of the given size. */
    private static int heightOn(String qualifiers, g_2 adapter, int slot) throws Exception {
        // Qualifiers apply only to activities built afterwards, so each call builds a fresh one.
        RuntimeEnvironment.setQualifiers(qualifiers);
        adapter.a(Robolectric.buildActivity(Activity.class).setup().get(), slot, 1);
        // Reads the private field a of g_2 by reflection, since the test has no getter for it.
        Field height = g_2.class.getDeclaredField("a");
        height.setAccessible(true);
        return height.getInt(adapter);
    }

    @Test
    public void bannerSizesFollowScreen() throws Exception {
        int slot = slot("admob_key", "unit-1", "facebook_key", "fb-1");
        g_2 admob = a.f().b;
        g_2 facebook = g.f().b;
        // smart banners (c_2.m) by screen height
        assertEquals(32, heightOn("w320dp-h400dp", admob, slot));
        assertEquals(50, heightOn("w320dp-h720dp", admob, slot));
        assertEquals(90, heightOn("w320dp-h721dp", admob, slot));
        // facebook stays at 50 on a tall screen, so c_2.m does not change its height.
        assertEquals(50, heightOn("w800dp-h1280dp", facebook, slot));
        c_2.m = false;
        // With c_2.m cleared, admob also falls back to 50.
        assertEquals(50, heightOn("w800dp-h1280dp", admob, slot));
        // 728x90 (c_2.n_2) from 728 wide and over 720 high
        c_2.n_2 = true;
        // With the fill flag on, this load succeeds, so the latest report shows a load for request
        // 1.
        AdView.fill = true;
        assertEquals(90, heightOn("w728dp-h721dp", admob, slot));
        assertEquals("loaded slot 0 request 1 admob", f_2.reports.get(f_2.reports.size() - 1));
        // One dp short of 728 wide, or a height of only 720, gives 50.
        assertEquals(50, heightOn("w727dp-h1280dp", admob, slot));
        assertEquals(50, heightOn("w800dp-h720dp", admob, slot));
        assertEquals(50, heightOn("w800dp-h720dp", facebook, slot));
        // facebook gives 90 on a 320-wide screen once it is over 720 high, so its width is not
        // checked.
        assertEquals(90, heightOn("w320dp-h721dp", facebook, slot));
    }

    @Test
    public void mraidCreativesBeyondBannerBoundsAreRefused() throws Exception {
        com.appodeal.ads.networks.e.fill = true;
        com.appodeal.ads.networks.h.fill = true;
        // 321x50 and 320x51 exceed 320x50 and fail, while 728x90 loads because c_2.n_2 is set for
        // that size; the three slots get indexes 0, 1 and 2.
        for (int[] size : new int[][] { { 321, 50 }, { 320, 51 }, { 728, 90 } }) {
            c_2.n_2 = size[0] == 728;
            com.appodeal.ads.networks.e.width = size[0];
            com.appodeal.ads.networks.e.height = size[1];
            int slot = slot("url", "u", "width", size[0], "height", size[1]);
            e.f().b.a(activity, slot, 1);
            k.f().b.a(activity, slot, 2);
        }
        // Reports follow call order: appnexus then inner-active for each slot.
        assertEquals(asList("failed slot 0 request 1 appnexus", "failed slot 0 request 2 inner-active",
                "failed slot 1 request 1 appnexus", "failed slot 1 request 2 inner-active",
                "loaded slot 2 request 1 appnexus", "loaded slot 2 request 2 inner-active"), f_2.reports);
    }

    @Test
    public void speedLimitMinusOneLoadsOnlyOnWifi() throws Exception {
        // A limit of -1 allows loading on Wi-Fi only.
        int slot = slot("url", "u", "speed_limit", -1);
        com.appodeal.ads.networks.h.fill = true;
        k.f().b.a(activity, slot, 1);
        // Without Wi-Fi no address is requested and a failure is reported.
        assertNull(com.appodeal.ads.networks.h.lastUrl);
        // Reports a connected Wi-Fi network, so request 2 loads.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        k.f().b.a(activity, slot, 2);
        assertEquals(asList("failed slot 0 request 1 inner-active", "loaded slot 0 request 2 inner-active"), f_2.reports);
    }
}
