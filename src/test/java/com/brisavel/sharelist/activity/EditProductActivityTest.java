/*
 * Robolectric tests for EditProductActivity, which shows a product's notes list and prices list
 * for a stored user. Before each test a user is stored. build creates the activity with group,
 * product and name extras. open also waits until the prices list has a row before any check runs.
 * row forces a layout on a RecyclerView so view holders exist before rows are read. Edits go
 * through the activity-result path: a tap starts an editor for result, and the test returns a
 * result with receiveResult. Opening a fresh activity afterwards checks that the change outlived
 * the first screen.
 */
package com.brisavel.sharelist.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.brisavel.sharelist.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.TestUtil;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProductActivityTest {

    /**
     * The list ids passed as the list argument to count, row and text.
     */
    static final int NOTES = R.id.recycler_view_notes, PRICES = R.id.recycler_view_prices;

    @Before
    public void storeUser() {
        // This user's name is expected on the edited notes row later, and its notes are the
        // editable first row.
        MainApplication.getInstance().getPrefManager().storeUser(new User("1", "Anna Lopez", "anna.lopez@gmail.com"));
    }

    @Test
    public void resumeFetchesOwnNotesRowAndAddPriceRowFirst() throws Exception {
        // Product 3 has notes from other users, so there are rows beyond the user's own.
        EditProductActivity a = open("3");
        TextView own = row(a, NOTES, 0).findViewById(R.id.notes);
        // The own row comes first even when empty, and then it shows only its hint.
        assertEquals("", own.getText().toString());
        assertEquals(a.getString(R.string.hint_product_notes), own.getHint());
        assertEquals(View.VISIBLE, row(a, NOTES, 0).findViewById(R.id.btn_edit).getVisibility());
        // Only row 0 shows the edit button; each later row is another user's notes and has it
        // hidden.
        assertTrue(count(a, NOTES) > 1);
        for (int i = 1; i < count(a, NOTES); i++) {
            assertEquals(View.GONE, row(a, NOTES, i).findViewById(R.id.btn_edit).getVisibility());
        }
        // Product 4 is used for prices; row 0 there is the add-price entry, known by its hint.
        a = open("4");
        assertTrue(count(a, PRICES) > 1);
        assertEquals(a.getString(R.string.hint_product_add_price), ((TextView) row(a, PRICES, 0).findViewById(R.id.shop)).getHint());
    }

    @Test
    public void networkErrorOffersRetryAndClose() throws Exception {
        // Requests fail while offline; the finally block restores the network so later tests are
        // unaffected.
        TestUtil.offline(true);
        try {
            // build rather than open, because open waits for price rows that never load offline.
            EditProductActivity a = build("3");
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button retries; the retry fails again, so a new dialog replaces the
            // first, checked by identity.
            button(BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != first);
            assertEquals(a.getString(R.string.close_app), button(BUTTON_NEGATIVE).getText());
            button(BUTTON_NEGATIVE).performClick();
            // Closing through the second dialog's negative button finishes the activity.
            waitFor(a::isFinishing);
        } finally {
            TestUtil.offline(false);
        }
    }

    @Test
    public void ownNotesAreEditedAndEmptiedThroughTheServer() throws Exception {
        EditProductActivity a = open("1");
        row(a, NOTES, 0).performClick();
        // Tapping the own notes row starts EditTextActivity for result with multiLine and
        // allowBlank, so notes may span lines and may be emptied.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditTextActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("multiLine", false) && edit.getBooleanExtra("allowBlank", false));
        // The result is handed back directly, without running EditTextActivity.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("text", "Three bottles"));
        waitFor(() -> text(a, NOTES, 0, R.id.notes).equals("Three bottles"));
        // The header reads the user's name, a comma and a space, and ends in a time such as 09:41.
        assertTrue(text(a, NOTES, 0, R.id.username).matches("Anna Lopez, .*\\d\\d:\\d\\d"));
        // A freshly opened activity shows the saved text, so the edit outlived this screen.
        assertEquals("Three bottles", text(open("1"), NOTES, 0, R.id.notes));

        // A long press starts no editor; it asks for confirmation, and the positive button empties
        // the notes.
        TestUtil.longPress(row(a, NOTES, 0));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        button(BUTTON_POSITIVE).performClick();
        waitFor(() -> text(a, NOTES, 0, R.id.notes).isEmpty());
        EditProductActivity fresh = open("1");
        assertEquals("", text(fresh, NOTES, 0, R.id.notes));
        // With empty notes the username line is hidden.
        assertEquals(View.GONE, row(fresh, NOTES, 0).findViewById(R.id.username).getVisibility());
    }

    @Test
    public void pricesAreAddedReplacedAndDeletedThroughEditPriceActivity() throws Exception {
        EditProductActivity a = open("4");
        // n includes the add-price row.
        int n = count(a, PRICES);
        // Editing from the add row creates a price, which appears at position 1, right after the
        // add row. The value 2.5 is shown with two decimals as 2.50.
        editPrice(a, 0, "Stall", "2.5", R.id.btn_accept);
        waitFor(() -> text(a, PRICES, 1, R.id.shop).equals("Stall"));
        assertEquals("2.50", text(a, PRICES, 1, R.id.price));
        assertEquals(n + 1, count(a, PRICES));

        // Editing an existing row replaces it, so the count stays n + 1.
        editPrice(a, 1, "Kiosk", "3", R.id.btn_accept);
        waitFor(() -> text(a, PRICES, 1, R.id.shop).equals("Kiosk"));
        assertEquals(n + 1, count(a, PRICES));
        EditProductActivity fresh = open("4");
        assertEquals(n + 1, count(fresh, PRICES));
        assertEquals("Kiosk", text(fresh, PRICES, 1, R.id.shop));

        editPrice(a, 1, "Other", "9", R.id.btn_cancel);
        // Idling the main looper runs any pending work, so a change made by cancel would show
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kiosk", text(a, PRICES, 1, R.id.shop));

        // A long press plus confirmation deletes the price, bringing the count back to n here and
        // in a fresh activity.
        TestUtil.longPress(row(a, PRICES, 1));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        button(BUTTON_POSITIVE).performClick();
        waitFor(() -> count(a, PRICES) == n);
        assertEquals(n, count(open("4"), PRICES));
    }

    /** Taps a price row, runs the EditPriceActivity it starts and hands its result back. */
    static void editPrice(EditProductActivity a, int pos, String shop, String price, int button) {
        row(a, PRICES, pos).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // The real EditPriceActivity runs on the started intent, so its own handling decides the
        // result code and data.
        EditPriceActivity e = Robolectric.buildActivity(EditPriceActivity.class, started).setup().get();
        ((EditText) e.findViewById(R.id.input_text_shop)).setText(shop);
        ((EditText) e.findViewById(R.id.input_text_price)).setText(price);
        e.findViewById(button).performClick();
        // The editor's result code and intent are passed back unchanged, including a cancel.
        shadowOf(a).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    static EditProductActivity build(String productId) {
        // setup runs the lifecycle up to resume but does not wait for data to load.
        return Robolectric.buildActivity(EditProductActivity.class, new Intent().putExtra("group_id", "1")
                .putExtra("product_id", productId).putExtra("name", "P")).setup().get();
    }

    static EditProductActivity open(String productId) throws Exception {
        EditProductActivity a = build(productId);
        // Any row in the prices list is taken as the sign that loading finished.
        waitFor(() -> count(a, PRICES) > 0);
        return a;
    }

    static Button button(int which) {
        // Buttons of the newest dialog; SettingsActivityTest reuses this helper.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    static View row(Activity a, int list, int pos) {
        RecyclerView rv = a.findViewById(list);
        // Without a measure and layout of exact size, the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // Each call lays out again, so the row reflects the adapter's latest data; a position
        // outside the 800-pixel area has no holder.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(Activity a, int list, int pos, int id) {
        return ((TextView) row(a, list, pos).findViewById(id)).getText().toString();
    }
}
