/*
 * Tests AdActivity through ExampleAdActivity, started with the banner and interstitial network
 * named in the intent extras. The ad SDK classes expose static fill values that the tests set to
 * make ads ready, plus getShown and close hooks that they use to see and end a display; noFill
 * resets these after each test. The tests cover where each network places its banner, when an
 * interstitial shows and when the close listener fires, the Appodeal type priority, the EU cookie
 * notice, and age and gender targeting sent to AdMob and StartApp.
 */
package com.brisavel.frameworkapps;

import static com.appodeal.ads.Appodeal.NON_SKIPPABLE_VIDEO;
import static com.appodeal.ads.Appodeal.SKIPPABLE_VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.brisavel.frameworkapps.AdActivity.TypeInterstitial;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.SDKAdPreferences.Gender;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.model.AdPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private int closed;
    /**
     * JUnit makes a new test instance per test, so closed starts at 0 in each one.
     */
    private final AdActivity.OnAdClosedListener listener = () -> closed++;

    @After
    public void noFill() {
        // The fill values are static; left set, they would make later tests find ads ready.
        InterstitialAd.fill = StartAppAd.fill = false;
        Appodeal.fill = 0;
    }

    private ExampleAdActivity start(String network) {
        Intent intent = new Intent().putExtra("banner", network).putExtra("interstitial", network);
        return Robolectric.buildActivity(ExampleAdActivity.class, intent).setup().get();
    }

    private static void idle(int ms) {
        // The main looper is paused, so delayed posts run only when its clock is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // AdMob: added into the ad view (the content view).
    private AdView adMobBanner() {
        ViewGroup content = start("admob").findViewById(android.R.id.content);
        // The AdMob banner is the last child added to the content view.
        return (AdView) content.getChildAt(content.getChildCount() - 1);
    }

    // StartApp: inserted in the ad view's parent just before the ad view.
    private Banner startAppBanner() {
        ViewGroup content = start("startapp").findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) content.getParent();
        // The StartApp banner sits in the content view's parent at the index just before the
        // content view.
        return (Banner) parent.getChildAt(parent.indexOfChild(content) - 1);
    }

    @Test
    public void bannerIsPlacedPerNetwork() {
        AdView adView = adMobBanner();
        assertEquals(ExampleAdActivity.BANNER_UNIT, adView.getAdUnitId());
        assertSame(AdSize.SMART_BANNER, adView.getAdSize());
        // The request sent for the banner names the example's test device.
        assertTrue(adView.getLastRequest().getTestDevices().contains(ExampleAdActivity.TEST_DEVICE));
        assertNotNull(startAppBanner());

        // Starting with Appodeal hands the started activity to Appodeal, where it is kept in b_3.
        assertSame(start("appodeal"), Appodeal.b_3);
        assertEquals(ExampleAdActivity.APPODEAL_KEY, Appodeal.appKey);
        // All four ad types are requested in one initialisation.
        assertEquals(Appodeal.INTERSTITIAL | Appodeal.BANNER | SKIPPABLE_VIDEO | NON_SKIPPABLE_VIDEO, Appodeal.types);
    }

    @Test
    public void readyAdMobInterstitialIsShownAfterTheDelayAndClosingCallsListenerAndLoadsNext() {
        InterstitialAd.fill = true;
        start("admob").showInterstitial(500, listener, TypeInterstitial.INTERSTITIAL);
        // At 499 ms of the 500 ms delay nothing is shown yet; one more millisecond shows it.
        idle(499);
        assertNull(InterstitialAd.getShown());
        idle(1);
        InterstitialAd shown = InterstitialAd.getShown();
        assertEquals(ExampleAdActivity.INTERSTITIAL_UNIT, shown.getAdUnitId());
        assertEquals(0, closed);
        // Closing calls the listener once and starts the next load, so the same InterstitialAd
        // reports loaded again.
        InterstitialAd.close();
        assertEquals(1, closed);
        assertTrue(shown.isLoaded());
    }

    @Test
    public void premiumOrNothingReadyCallsListenerAtOnce() {
        // Pass 1 has an ad ready but a premium user, and pass 2 is not premium but has nothing
        // ready; both call the listener at once and show nothing, so closed becomes 1 and then 2.
        for (int i = 1; i <= 2; i++) {
            InterstitialAd.fill = i == 1;
            ExampleAdActivity a = start("admob");
            a.mIsPremium = i == 1;
            a.showInterstitial(500, listener, TypeInterstitial.INTERSTITIAL);
            idle(500);
            assertEquals(i, closed);
            assertNull(InterstitialAd.getShown());
        }
    }

    @Test
    public void readyStartAppInterstitialIsShownAndNextLoaded() {
        StartAppAd.fill = true;
        start("startapp").showInterstitial(0, listener, TypeInterstitial.INTERSTITIAL);
        idle(0);
        assertTrue(StartAppAd.getShown().isReady());
        StartAppAd.close();
        assertEquals(1, closed);
    }

    // The Appodeal type shown for a request of the type while the types in fill are loaded.
    private int appodealShows(AdActivity a, int fill, TypeInterstitial type) {
        Appodeal.fill = fill;
        a.showInterstitial(0, listener, type);
        idle(0);
        // shown holds the Appodeal type flag that was displayed, or 0 when nothing was shown.
        int shown = Appodeal.shown;
        Appodeal.close();
        return shown;
    }

    @Test
    public void appodealShowsTheFirstLoadedTypeByPriority() {
        ExampleAdActivity a = start("appodeal");
        int videos = NON_SKIPPABLE_VIDEO | SKIPPABLE_VIDEO;
        // A non-skippable request with both videos loaded shows the non-skippable one.
        assertEquals(NON_SKIPPABLE_VIDEO, appodealShows(a, videos, TypeInterstitial.NON_SKIPPABLE_VIDEO));
        // With no non-skippable video loaded, a non-skippable request falls back to the skippable
        // video before the interstitial.
        assertEquals(SKIPPABLE_VIDEO, appodealShows(a, SKIPPABLE_VIDEO | Appodeal.INTERSTITIAL, TypeInterstitial.NON_SKIPPABLE_VIDEO));
        // A skippable request with only an interstitial loaded falls back to the interstitial.
        assertEquals(Appodeal.INTERSTITIAL, appodealShows(a, Appodeal.INTERSTITIAL, TypeInterstitial.SKIPPABLE_VIDEO));
        // An interstitial request does not fall back to videos, so nothing is shown.
        assertEquals(0, appodealShows(a, videos, TypeInterstitial.INTERSTITIAL));
        // Each of the four requests ends in exactly one listener call, including the one that
        // showed nothing.
        assertEquals(4, closed);
    }

    @Test
    @Config(qualifiers = "en-rDE")
    public void cookieNoticeInEuShowsOnEveryStartUntilAccept() {
        start("admob");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cookies", shadowOf(first).getTitle());
        start("admob");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Without acceptance every start builds and shows a new notice.
        assertTrue(second != first && second.isShowing());
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        start("admob");
        // After acceptance the next start shows no notice, so the latest dialog is still the
        // accepted one.
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noCookieNoticeOutsideEuUnlessTheSimIsFromEu() {
        start("admob");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A French SIM triggers the notice even though the locale lies outside the EU.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        start("admob");
        assertEquals("Cookies", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void ageAndGenderReachAdMobRequestAndStartAppPreferences() {
        DemographicTargetedAds.setAge(app, 30);
        // an age alone leaves the gender unknown
        assertEquals(AdRequest.GENDER_UNKNOWN, adMobBanner().getLastRequest().getGender());
        DemographicTargetedAds.setGender(app, DemographicTargetedAds.Gender.FEMALE);
        AdRequest request = adMobBanner().getLastRequest();
        Calendar born = Calendar.getInstance();
        born.setTime(request.getBirthday());
        // An age of 30 becomes a birthday whose year is the current year minus 30.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, born.get(Calendar.YEAR));
        assertEquals(AdRequest.GENDER_FEMALE, request.getGender());
        AdPreferences preferences = startAppBanner().getAdPreferences();
        assertEquals(Integer.valueOf(30), preferences.getAge());
        assertEquals(Gender.FEMALE, preferences.getGender());
    }

    @Test
    public void targetingSendsOnlyWhatIsSet() {
        assertNull(adMobBanner().getLastRequest().getBirthday());
        // With nothing set, AdMob gets no birthday and StartApp gets no preferences object at all.
        assertNull(startAppBanner().getAdPreferences());

        DemographicTargetedAds.setGender(app, DemographicTargetedAds.Gender.MALE);
        AdRequest request = adMobBanner().getLastRequest();
        assertEquals(AdRequest.GENDER_MALE, request.getGender());
        assertNull(request.getBirthday());
        AdPreferences preferences = startAppBanner().getAdPreferences();
        // A gender alone gives StartApp preferences with a null age.
        assertNull(preferences.getAge());
        assertEquals(Gender.MALE, preferences.getGender());
    }
}
