/*
 * Tests FrameworkAppsActivity's startup: the splash screen, a remote config that an update check
 * stores in SharedPreferences, an update dialog when the config's requiredVersion is above the
 * app's versionCode, and content scaling. GroupsActivity and the nested Scaled subclass run the
 * real startup. handle gives a config string straight to UpdateCheckTask.handleUpdateInfo for an
 * Update whose context and preferences file the test sets. Tests wait for the asynchronous check
 * with TestUtil.waitFor until isInit turns true.
 */
package com.brisavel.frameworkapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavel.sharelist.TestUtil;
import com.brisavel.sharelist.activity.GroupsActivity;
import com.frameworkapps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class FrameworkAppsActivityTest {
    // A config without appodealAppKey; %d is requiredVersion (the app's versionCode is 1).
    private static final String CONFIG = "{bannerProvider:'startapp',interstitialProvider:'',requiredVersion:%d,"
            + "lastApp:'market://details?id=x.y',updateAppMessage_en:'Please update',adMobBannerId:'',"
            + "adMobInterstitialId:'',startAppDeveloperId:'',startAppAppId:''}";
    /**
     * Counts calls of the successful listener set in handle.
     */
    private int told;

    public static class Scaled extends FrameworkAppsActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Scaled uses the splash layout and passes android.R.id.content, the view the scaling
            // test measures.
            init(savedInstanceState, R.layout.splash, "Scaled", 3, 7, true, android.R.id.content, 1, 0);
        }
    }

    private Activity handle(int requiredVersion) {
        Update update = new Update();
        update.context = Robolectric.buildActivity(Activity.class).setup().get();
        update.prefsName = "AppUpdate";
        // told counts the listener's calls so tests can tell whether startup went on after the
        // config was handled.
        update.setSuccessfulListener((a, b, c, d, e, f, g) -> told++);
        // requiredVersion is formatted into the config, so 1 equals the versionCode and 2 is above
        // it.
        new UpdateCheckTask(update).handleUpdateInfo(String.format(CONFIG, requiredVersion));
        return (Activity) update.context;
    }

    @Test
    public void splashThenStoredConfigThenMainLayoutAndListener() throws Exception {
        // The update check waits behind this task until the splash has been seen.
        Semaphore hold = new Semaphore(0);
        // SERIAL_EXECUTOR runs one task at a time, so this blocked acquire keeps every task queued
        // after it waiting until release.
        AsyncTask.SERIAL_EXECUTOR.execute(hold::acquireUninterruptibly);
        GroupsActivity a = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        // The splash shows the launcher icon and the app name.
        assertNotNull(((ImageView) a.findViewById(R.id.icon)).getDrawable());
        assertEquals("Shopping List", ((TextView) a.findViewById(R.id.name)).getText().toString());
        // a launcher icon that is no bitmap shows too
        ActivityInfo vector = new ActivityInfo();
        vector.name = Scaled.class.getName();
        vector.packageName = a.getPackageName();
        // A drawable resource icon is registered for Scaled, so its splash must handle an icon
        // that is not a bitmap.
        vector.icon = com.brisavel.sharelist.R.drawable.ic_edit;
        shadowOf(a.getPackageManager()).addOrUpdateActivity(vector);
        assertNotNull(((ImageView) Robolectric.buildActivity(Scaled.class).setup().get().findViewById(R.id.icon)).getDrawable());
        // Releasing the hold lets the queued update check run.
        hold.release();
        TestUtil.waitFor(() -> a.isInit);
        SharedPreferences prefs = a.getSharedPreferences("Shopping ListUpdate", 0);
        assertEquals(1, prefs.getInt("requiredVersion", 0));
        // The fetched config is stored under its own keys in the preferences file named after the
        // app plus Update.
        assertEquals("ca-app-pub-0000000000000000/1111111111", prefs.getString("adMobBannerId", null));
        // GroupsActivity's listener shows the login form (no user is stored).
        assertEquals(View.VISIBLE, a.findViewById(com.brisavel.sharelist.R.id.login_form).getVisibility());
        // Startup counts one launch in the app's rate preferences.
        assertEquals(1, a.getSharedPreferences("Shopping List", 0).getLong("launch_count", 0));
    }

    @Test
    public void unreadableConfigStillShowsMainLayout() throws Exception {
        // Offline, the config cannot be fetched; init still finishes, but initUpdate is never
        // stored.
        TestUtil.offline(true);
        try {
            GroupsActivity a = Robolectric.buildActivity(GroupsActivity.class).setup().get();
            TestUtil.waitFor(() -> a.isInit);
            assertFalse(a.getSharedPreferences("Shopping ListUpdate", 0).contains("initUpdate"));
            assertEquals(View.VISIBLE, a.findViewById(com.brisavel.sharelist.R.id.login_form).getVisibility());
        } finally {
            // Restoring the network in finally keeps a failing assertion from leaving later tests
            // offline.
            TestUtil.offline(false);
        }
    }

    @Test
    public void requiredVersionAboveVersionCodeShowsUpdateDialog() {
        // OK, Cancel, then Back; any other key is swallowed.
        for (int way = 0; way < 3; way++) {
            Activity a = handle(2);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please update", shadowOf(d).getMessage());
            // The Menu key is consumed, and the dialog stays up without finishing the activity.
            assertTrue(d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
            assertTrue(d.isShowing() && !a.isFinishing());
            if (way < 2)
                d.getButton(way == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            else
                d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            // Each of the three ways closes the dialog and finishes the activity.
            assertTrue(a.isFinishing() && !d.isShowing());
            if (way == 0)
                assertEquals("market://details?id=x.y", shadowOf(a).getNextStartedActivity().getDataString());
        }
        // When an update is required, the successful listener is never called.
        assertEquals(0, told);
    }

    @Test
    public void missingAppodealKeyIsStoredEmptyWithTheRest() {
        // requiredVersion 1 equals the versionCode, so no dialog appears and the config is stored.
        Activity a = handle(1);
        SharedPreferences prefs = a.getSharedPreferences("AppUpdate", 0);
        // The config lacks appodealAppKey, so it is stored as an empty string rather than left
        // out.
        assertEquals("", prefs.getString("appodealAppKey", null));
        assertEquals("startapp", prefs.getString("bannerProvider", null));
        assertTrue(prefs.getBoolean("initUpdate", false));
        assertEquals(1, told);
    }

    @Test
    public void scaleContentScalesTheViewToTheScreenWidth() throws Exception {
        Scaled a = Robolectric.buildActivity(Scaled.class).setup().get();
        TestUtil.waitFor(() -> a.isInit);
        View content = a.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The measured width times scaleX matches the screen width within one pixel.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, content.getMeasuredWidth() * content.getScaleX(), 1);
    }
}
