/*
 * Robolectric tests for EditTextActivity. In plain mode a blank input shows the given error and
 * disables accept. In email mode accept is enabled only for a valid address, but the address is
 * returned only when it is a Gmail one. If the invitation box is checked, a mail chooser is also
 * started that names the group, the share link and the stored user.
 */
package com.brisavel.sharelist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brisavel.frameworkapps.AppShare;
import com.brisavel.sharelist.R;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditTextActivityTest {

    @Test
    public void blankNameShowsErrorAndDisablesAccept() {
        // default prefills the field, and errorMessage is the text shown when the field is blank.
        EditTextActivity a = Robolectric.buildActivity(EditTextActivity.class,
                new Intent().putExtra("default", "Anna").putExtra("errorMessage", "Enter a name")).setup().get();
        EditText input = a.findViewById(R.id.input_text);
        View accept = a.findViewById(R.id.btn_accept);
        // A single space counts as blank, so the layout shows the error and accept is disabled.
        input.setText(" ");
        assertEquals("Enter a name", ((TextInputLayout) a.findViewById(R.id.input_layout_name)).getError());
        assertFalse(accept.isEnabled());
        input.setText("Bob");
        assertTrue(accept.isEnabled());
        accept.performClick();
        // Accept returns the typed text under the key text.
        assertEquals("Bob", shadowOf(a).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void emailReturnsOnlyGmailAndTheBoxSendsAnInvitation() {
        // The stored user's name is expected in the invitation body.
        MainApplication.getInstance().getPrefManager().storeUser(new User("1", "Anna Lopez", "anna.lopez@gmail.com"));
        EditTextActivity a = Robolectric.buildActivity(EditTextActivity.class,
                new Intent().putExtra("isEmail", true).putExtra("groupName", "Home")).setup().get();
        EditText input = a.findViewById(R.id.input_text);
        View accept = a.findViewById(R.id.btn_accept);
        // In email mode accept starts disabled and stays disabled for an address without a dot in
        // the domain.
        assertFalse(accept.isEnabled());
        input.setText("ben@example");
        assertFalse(accept.isEnabled());
        input.setText("ben@example.com");
        assertTrue(accept.isEnabled());
        accept.performClick();
        // A valid non-Gmail address only shows a toast and leaves the activity open.
        assertEquals(a.getString(R.string.err_msg_email), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        input.setText("ben@gmail.com");
        ((CheckBox) a.findViewById(R.id.send_notification_email)).setChecked(true);
        accept.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("ben@gmail.com", shadowOf(a).getResultIntent().getStringExtra("text"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped mail intent addresses the recipient through its data URI.
        assertEquals("ben@gmail.com", mail.getData().getSchemeSpecificPart());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Home") && body.contains(AppShare.getShareUrl(a)) && body.contains("Anna Lopez"));
    }
}
