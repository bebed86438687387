/*
 * Tests EditPriceActivity, which takes a title, a default shop and a default price as extras and
 * returns the old and new values on accept. They also check its price input filter and the rules
 * that enable the accept button.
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
import android.widget.EditText;

import com.brisavel.sharelist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPriceActivityTest {

    @Test
    public void acceptReturnsOldAndNewShopAndPrice() {
        Intent intent = new Intent()
                .putExtra("title", "Edit price")
                .putExtra("defaultShop", "Market")
                .putExtra("defaultPrice", 0.99);
        EditPriceActivity activity = Robolectric.buildActivity(EditPriceActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.input_text_shop)).setText("Corner shop");
        ((EditText) activity.findViewById(R.id.input_text_price)).setText("1.25");
        // Accept finishes the activity with RESULT_OK and a result intent.
        activity.findViewById(R.id.btn_accept).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Market", result.getStringExtra("oldShop"));
        // The default price, given as a double, comes back as the string 0.99.
        assertEquals("0.99", result.getStringExtra("oldPrice"));
        assertEquals("Corner shop", result.getStringExtra("shop"));
        assertEquals("1.25", result.getStringExtra("price"));
    }

    @Test
    public void priceFilterAndAcceptRules() {
        EditPriceActivity a = Robolectric.buildActivity(EditPriceActivity.class,
                new Intent().putExtra("errorMessagePrice", "Enter a price")).setup().get();
        EditText shop = a.findViewById(R.id.input_text_shop);
        EditText price = a.findViewById(R.id.input_text_price);
        View accept = a.findViewById(R.id.btn_accept);
        shop.setText("Market");
        // A negative price with four digits and two decimals passes the filter, and with a shop
        // set accept is enabled.
        price.setText("-1234.56");
        assertTrue(accept.isEnabled());
        // 5 digits, 3 decimals, a letter: refused
        for (String refused : new String[]{"12345", "1.234", "1a"}) {
            price.setText(refused);
            assertEquals("", price.getText().toString());
        }
        price.setText("12.3");
        // A third decimal is refused, so appending 5 leaves 12.34.
        price.append("4");
        price.append("5");
        assertEquals("12.34", price.getText().toString());

        // These partial or zero values pass the filter but disable accept and show the error
        // message from the extra.
        for (String invalid : new String[]{".", "-", "0", "-0.00", ""}) {
            price.setText(invalid);
            assertEquals(invalid, price.getText().toString());
            assertFalse(invalid, accept.isEnabled());
            assertEquals("Enter a price", ((TextInputLayout) a.findViewById(R.id.input_layout_price)).getError());
        }
        // A nonzero negative whole number is accepted.
        price.setText("-5");
        assertTrue(accept.isEnabled());
        // A shop of only blanks disables accept even with a valid price.
        shop.setText(" ");
        assertFalse(accept.isEnabled());
    }
}
