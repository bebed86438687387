package com.brisavel.sharelist.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
        activity.findViewById(R.id.btn_accept).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Market", result.getStringExtra("oldShop"));
        assertEquals("0.99", result.getStringExtra("oldPrice"));
        assertEquals("Corner shop", result.getStringExtra("shop"));
        assertEquals("1.25", result.getStringExtra("price"));
    }
}
