/*
 * Robolectric tests for SettingsActivity with a stored user. Tapping the name field or its edit
 * button starts EditTextActivity for result, prefilled with the current name. The returned name is
 * shown and stored with the same id and email. A rename that fails offline is finished by the
 * retry dialog once the network is back. Logout clears the stored user and starts GroupsActivity,
 * and with no stored user the screen finishes straight away.
 */
package com.brisavel.sharelist.activity;

import static com.brisavel.sharelist.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.TestUtil;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.helper.PreferenceManager;
import com.brisavel.sharelist.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static PreferenceManager prefs() {
        return MainApplication.getInstance().getPrefManager();
    }

    static SettingsActivity open() {
        // Each open stores user 4, whose id and email assertStored expects to stay unchanged.
        prefs().storeUser(new User("4", "Dan Evans", "dan.evans@gmail.com"));
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static String name(SettingsActivity a) {
        return ((EditText) a.findViewById(R.id.input_name)).getText().toString();
    }

    /** Opens the name editor through the view and hands the new name back as its result. */
    static void rename(SettingsActivity a, int view, String name) {
        a.findViewById(view).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditTextActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is prefilled with the name currently shown.
        assertEquals(name(a), edit.getStringExtra("default"));
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("text", name));
    }

    static void assertStored(SettingsActivity a, String name) throws Exception {
        // Waits for the field to show the new name, then checks that only the stored name changed.
        waitFor(() -> name(a).equals(name));
        User user = prefs().getUser();
        assertEquals("4 " + name + " dan.evans@gmail.com", user.getId() + " " + user.getName() + " " + user.getEmail());
    }

    @Test
    public void renameStoresTheNameTheServerAnsweredAndRetries() throws Exception {
        SettingsActivity a = open();
        assertEquals("Dan Evans", name(a));
        assertEquals("dan.evans@gmail.com", ((EditText) a.findViewById(R.id.input_email)).getText().toString());
        rename(a, R.id.input_name, "Daniel Evans");
        assertStored(a, "Daniel Evans");

        TestUtil.offline(true);
        try {
            // The rename runs while offline, so it fails and shows a dialog; the finally block
            // restores the network before the retry.
            rename(a, R.id.btn_edit_name, "Dan J. Evans");
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            TestUtil.offline(false);
        }
        EditProductActivityTest.button(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the retry the second name is shown and stored.
        assertStored(a, "Dan J. Evans");
    }

    @Test
    public void logoutClearsUserAndStartsGroups() {
        open().findViewById(R.id.btn_logout).performClick();
        assertNull(prefs().getUser());
        // The next activity is read from the application, because logout starts it from there.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutStoredUserGoesToGroups() {
        // Only create runs and no user is stored here, so the activity finishes and starts
        // GroupsActivity.
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).create().get();
        assertTrue(a.isFinishing());
        assertEquals(GroupsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
