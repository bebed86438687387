/*
 * Robolectric tests for GroupsActivity, the launcher screen. start stores an optional user, passes
 * group extras, and waits for isInit. rows lays out the products RecyclerView and reads the
 * product text of each attached child, headers included. row and header locate entries by that
 * text. Tests cover logging in and push registration, listing products under Buy and Bought
 * headers, moving and deleting products, opening editors, inviting a member, Up navigation and
 * retry after a network failure. Several tests reopen the screen to confirm that a change
 * outlasted it.
 */
package com.brisavel.sharelist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.TestUtil;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.EndPoints;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.gcm.GcmIntentService;
import com.brisavel.sharelist.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest {

    @Test
    public void loginStoresTheUserAndSendsTheToken() throws Exception {
        // With no user stored by start, the login form is shown.
        final GroupsActivity activity = start(null, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());

        // nanoTime makes the email new on each run, so the login creates a user.
        String email = "new." + System.nanoTime() + "@example.com";
        ((EditText) activity.findViewById(R.id.input_name)).setText("Eve New");
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        activity.findViewById(R.id.btn_login).performClick();
        // The groups list becomes visible once login succeeds.
        TestUtil.waitFor(() -> activity.findViewById(R.id.list_groups).getVisibility() == View.VISIBLE);
        User user = MainApplication.getInstance().getPrefManager().getUser();
        assertEquals("Eve New", user.getName());
        assertEquals(email, user.getEmail());
        assertNotEquals("", user.getId());

        // Login started GcmIntentService; Robolectric only records started services, so the test
        // runs it itself.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        final List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Config.REGISTRATION_COMPLETE);
        filter.addAction(Config.REGISTRATION_FAILED);
        // The receiver is registered before the service runs, so its broadcast cannot be missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        // Flags 0 and start id 1.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        TestUtil.waitFor(() -> !broadcasts.isEmpty());
        assertEquals(Config.REGISTRATION_COMPLETE, broadcasts.get(0));
    }

    @Test
    public void chosenGroupShowsItsProductsUnderTheHeaders() throws Exception {
        // A stored user but no group_id, so the groups list is shown.
        final GroupsActivity activity = start("1", null);
        final ListView groups = (ListView) activity.findViewById(R.id.list_groups);
        TestUtil.waitFor(() -> groups.getVisibility() == View.VISIBLE);
        int home = 0;
        while (!groups.getAdapter().getItem(home).equals("Home")) home++;
        // Clicks the item at position home, using that position as the id too.
        groups.performItemClick(null, home, home);

        TestUtil.waitFor(() -> rows(activity).size() == 6);
        // Headers carry their counts and come before their products, with Buy first.
        assertEquals("[Buy (2), Apples, Milk, Bought (2), Bread, Coffee]", rows(activity).toString());
        assertEquals("Home", activity.getTitle());
    }

    @Test
    public void basketButtonMovesProductUnderTheOtherHeader() throws Exception {
        final GroupsActivity activity = start("1", "2");
        TestUtil.waitFor(() -> rows(activity).contains("Tea"));
        // Records which side of the Bought header Tea is on, so the test works whatever state Tea
        // starts in.
        final boolean bought = rows(activity).indexOf("Tea") > header(activity, "Bought");
        row(activity, "Tea").findViewById(R.id.btn_basket).performClick();

        // The basket button showing again on the Tea row is the condition for the update having
        // landed.
        TestUtil.waitFor(() -> row(activity, "Tea").findViewById(R.id.btn_basket).getVisibility() == View.VISIBLE);
        // The click moves Tea under the other header.
        assertEquals(!bought, rows(activity).indexOf("Tea") > header(activity, "Bought"));
    }

    @Test
    public void confirmedLongPressDeletesProduct() throws Exception {
        final GroupsActivity activity = start("1", "2");
        TestUtil.waitFor(() -> rows(activity).contains("Printer paper"));
        // Clearing earlier starts means the null check sees only what the long press started.
        shadowOf(activity).clearNextStartedActivities();
        TestUtil.longPress(row(activity, "Printer paper"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestUtil.waitFor(() -> !rows(activity).contains("Printer paper"));
        // A new activity confirms that the deletion persisted; waiting for Tea shows that loading
        // finished before absence is asserted.
        final GroupsActivity again = start("1", "2");
        TestUtil.waitFor(() -> rows(again).contains("Tea"));
        assertFalse(rows(again).contains("Printer paper"));
    }

    @Test
    public void tappingProductOpensItsEditor() throws Exception {
        // group_id 1 opens that group's products directly.
        final GroupsActivity activity = start("1", "1");
        TestUtil.waitFor(() -> rows(activity).contains("Milk"));
        row(activity, "Milk").performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProductActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("1", editor.getStringExtra("group_id"));
        assertEquals("1", editor.getStringExtra("product_id"));
        assertEquals("Milk", editor.getStringExtra("name"));
    }

    @Test
    public void memberAddedByEmailIsInvitedAndJoinsTheGroup() throws Exception {
        final GroupsActivity activity = start("1", "1");
        TestUtil.waitFor(() -> rows(activity).contains("Milk"));
        // Menu item id 2 is expected to open the email editor for result.
        shadowOf(activity).clickMenuItem(2);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.input_text)).setText("carl.berg@gmail.com");
        ((CheckBox) editor.findViewById(R.id.send_notification_email)).setChecked(true);
        editor.findViewById(R.id.btn_accept).performClick();
        Intent mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The body contains Group, the group_name extra that start passes.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Group"));

        // The same result is delivered twice: the first time adds the member, the second reports
        // that they are already one.
        for (String answer : new String[]{"carl.berg@gmail.com was added to Home", "carl.berg@gmail.com is already a member of Home"}) {
            shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            TestUtil.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Logging in as that address returns JSON with user.user_id, and that user's groups must
        // now include Home.
        JSONObject carl = new JSONObject(TestUtil.post(EndPoints.USER_LOGIN, "name=Carl&email=carl.berg@gmail.com"));
        assertTrue(TestUtil.post(EndPoints.USER_GROUPS, "user_id=" + carl.getJSONObject("user").getString("user_id")).contains("Home"));
    }

    @Test
    public void upFromProductEditorReturnsToTheShownProducts() throws Exception {
        final GroupsActivity activity = start("1", "1");
        TestUtil.waitFor(() -> rows(activity).contains("Milk"));
        row(activity, "Milk").performClick();
        EditProductActivity editor = Robolectric.buildActivity(EditProductActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Up on the product and settings screens closes them and starts no new launcher
        for (Activity screen : new Activity[]{editor, Robolectric.buildActivity(SettingsActivity.class).setup().get()}) {
            // Cleared on each pass so a start from the previous screen is not counted.
            shadowOf(activity).clearNextStartedActivities();
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // The products stay shown after both screens close.
        assertTrue(rows(activity).contains("Milk"));
    }

    @Test
    public void noNetworkOffersRetry() throws Exception {
        TestUtil.offline(true);
        try {
            final GroupsActivity activity = start("1", null);
            TestUtil.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
            // The network is restored before the retry, so the retry succeeds and the groups list
            // appears.
            TestUtil.offline(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestUtil.waitFor(() -> activity.findViewById(R.id.list_groups).getVisibility() == View.VISIBLE);
        } finally {
            TestUtil.offline(false);
        }
    }

    // starts the launcher with the given stored user (null: none) and group_id extra, past the splash
    private static GroupsActivity start(String userId, String groupId) throws Exception {
        // A null userId stores nothing, leaving whatever is already stored.
        if (userId != null) {
            MainApplication.getInstance().getPrefManager().storeUser(new User(userId, "Anna Lopez", "anna.lopez@gmail.com"));
        }
        // group_id is null when none is given.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("group_id", groupId).putExtra("group_name", "Group");
        final GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class, intent).setup().get();
        TestUtil.waitFor(() -> activity.isInit);
        return activity;
    }

    // the products list laid out, as the texts of its rows
    public static List<String> rows(GroupsActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // A height of 2000 pixels lets many rows attach at once; only attached children are read,
        // so rows beyond that height are missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header rows use the same product text view, so headers appear in the returned list.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.product)).getText().toString());
        }
        return texts;
    }

    private static View row(GroupsActivity activity, String name) {
        // The index from rows matches the child index because both come from the same layout; a
        // missing name gives index -1 and so a null child.
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(rows(activity).indexOf(name));
    }

    private static int header(GroupsActivity activity, String label) {
        List<String> rows = rows(activity);
        int i = 0;
        while (!rows.get(i).startsWith(label)) i++;
        return i;
    }
}
