/*
 * Tests AppRate's rate prompt, which is driven by launch counts and days, and the market, rate and
 * more dialogs, whose positive buttons open Play Store URIs. The prompt's state lives in the
 * SharedPreferences file named after the app, under date_firstlaunch, launch_count and
 * dontshowagain; the tests read and edit these keys between launches. launch spots a new dialog by
 * comparing the latest AlertDialog before and after init, and press idles the main looper so that
 * the work posted by a click runs.
 */
package com.brisavel.frameworkapps;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {
    /**
     * One day in milliseconds, used to move the stored first-launch date back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private Activity a;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // One launch of the app "App"; returns the rate dialog if this launch showed one.
    private AlertDialog launch(int days, int launches) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppRate.init(a, "App", days, launches);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // If no new dialog appeared, the latest one is unchanged, and null means this launch asked
        // nothing.
        return d == before ? null : d;
    }

    private void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return a.getSharedPreferences("App", 0);
    }

    private String opened() {
        // The data URI of the next activity started from the test activity, that is, the store
        // page that was opened.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    @Test
    public void rateDialogFromLaunchesUntilRateAndYesOpensStorePage() {
        // With 0 days and 3 launches, the first two launches are only counted and the third shows
        // the prompt.
        assertNull(launch(0, 3));
        // The first launch stores its time, within the last minute here.
        assertTrue(prefs().getLong("date_firstlaunch", 0) > System.currentTimeMillis() - 60000);
        assertNull(launch(0, 3));
        assertEquals(2, prefs().getLong("launch_count", 0));
        AlertDialog d = launch(0, 3);
        assertEquals("Rate App", shadowOf(d).getTitle());
        press(d, BUTTON_POSITIVE);
        assertEquals("market://details?id=com.brisavel.sharelist", opened());
    }

    @Test
    public void daysUntilRateCountFromTheKeptFirstLaunch() {
        assertNull(launch(3, 1));
        long first = prefs().getLong("date_firstlaunch", 0);
        // A first launch one minute short of 3 days ago is still too recent.
        prefs().edit().putLong("date_firstlaunch", first - 3 * DAY + 60000).commit();
        assertNull(launch(3, 1));
        // Exactly 3 days back meets the limit and the prompt shows.
        prefs().edit().putLong("date_firstlaunch", first - 3 * DAY).commit();
        assertNotNull(launch(3, 1));
    }

    @Test
    public void noNeverAsksAgain() {
        press(launch(0, 1), BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("dontshowagain", false));
        assertNull(launch(0, 1));
        // After No, launches are no longer counted, so the count stays at 1.
        assertEquals(1, prefs().getLong("launch_count", 0));
    }

    @Test
    public void laterBackAndCancelAskAgainAfterLaunchesUntilRateMoreLaunches() {
        // The second launch with a limit of 2 brings the first prompt.
        assertNull(launch(0, 2));
        AlertDialog d = launch(0, 2);
        for (int way = 0; way < 3; way++) {
            if (way == 0)
                press(d, BUTTON_NEUTRAL);
            else if (way == 1)
                assertTrue(d.dispatchKeyEvent(BACK));
            else
                d.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(d.isShowing());
            // Later, Back and cancel each reset the launch count to 0, so two more launches are
            // needed before the prompt returns.
            assertEquals(0, prefs().getLong("launch_count", -1));
            assertNull(launch(0, 2));
            d = launch(0, 2);
            assertNotNull(d);
        }
        // None of the three dismissals opened the store.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // The market (0), rate (1) or more (2) dialog.
    private AlertDialog show(int which) {
        if (which == 0)
            AppRate.market(a, "com.example.other");
        else if (which == 1)
            AppRate.rate(a);
        else
            AppMore.more(a);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void marketRateAndMoreOpenTheirStorePages() {
        press(show(0), BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.other", opened());
        press(show(1), BUTTON_POSITIVE);
        assertEquals("market://details?id=com.brisavel.sharelist", opened());
        AlertDialog d = show(2);
        // The more dialog names the publisher, whose name is URL-encoded in the search URI below.
        assertEquals("Discover more apps by Northwind Studio on Google Play.", shadowOf(d).getMessage());
        press(d, BUTTON_POSITIVE);
        assertEquals("market://search?q=pub:Northwind%20Studio", opened());
    }

    @Test
    public void marketRateAndMoreCancelAndBackOnlyClose() {
        // Loop over the market, rate and more dialogs.
        for (int which = 0; which < 3; which++) {
            AlertDialog d = show(which);
            press(d, BUTTON_NEGATIVE);
            assertFalse(d.isShowing());
            d = show(which);
            assertTrue(d.dispatchKeyEvent(BACK));
            assertFalse(d.isShowing());
        }
        // Negative and Back only close each dialog; no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
