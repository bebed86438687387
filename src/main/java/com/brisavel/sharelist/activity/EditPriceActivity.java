/*
 * Form screen that edits a shop name and a price, pre-filled from the launching intent's extras,
 * and returns both old and new values as the activity result on Accept, or RESULT_CANCELED on
 * Cancel. After any edit, Accept is enabled while the shop is non-blank and the price parses to a
 * nonzero number, and an input filter limits what can be typed into the price. Between onResume
 * and onPause a local broadcast receiver turns push notifications about products, chat messages
 * and participants into toasts.
 */
package com.brisavel.sharelist.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.gcm.NotificationUtils;
import com.brisavel.sharelist.helper.Timestamp;
import com.brisavel.sharelist.model.Message;
import com.brisavel.sharelist.model.Product;

public class EditPriceActivity extends AppCompatActivity {

    private String TAG = EditPriceActivity.class.getSimpleName();
    private TextInputLayout inputLayoutTextShop;
    private TextInputLayout inputLayoutTextPrice;
    private EditText inputTextShop;
    private EditText inputTextPrice;
    private Button btnCancel;
    private Button btnAccept;
    private String errorMessageShop;
    private String errorMessagePrice;

    // Broadcast receiver
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * May be null when the intent lacks defaultShop; accept then returns an empty oldShop.
     */
    String defaultTextShop;
    String defaultTextPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String titleString = intent.getStringExtra("title");
        defaultTextShop = intent.getStringExtra("defaultShop");
        // Never null: a missing extra becomes "0.0", and 12.5 becomes "12.5".
        defaultTextPrice = String.valueOf(intent.getDoubleExtra("defaultPrice",0.0));
        errorMessageShop = intent.getStringExtra("errorMessageShop");
        errorMessagePrice = intent.getStringExtra("errorMessagePrice");

        setContentView(R.layout.activity_edit_price);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(titleString);

        inputLayoutTextShop = (TextInputLayout)findViewById(R.id.input_layout_shop);
        inputLayoutTextPrice = (TextInputLayout)findViewById(R.id.input_layout_price);
        inputTextShop = (EditText)findViewById(R.id.input_text_shop);
        inputTextPrice = (EditText)findViewById(R.id.input_text_price);
        btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnAccept = (Button)findViewById(R.id.btn_accept);

        // Evaluated before the defaults are set below and before the watchers exist, so it
        // reflects the fields as inflated; the watchers re-evaluate it on the first edit.
        btnAccept.setEnabled(!inputTextShop.getText().toString().trim().isEmpty() && !inputTextPrice.getText().toString().trim().isEmpty() ? true : false);

        inputTextShop.setText(defaultTextShop);
        // A zero default is shown as an empty field, so "0.0" becomes "" while "12.5" stays; the
        // price filter is installed later and does not check this text.
        inputTextPrice.setText( Double.parseDouble(defaultTextPrice)==0 ? "" : defaultTextPrice);

        // Attached after the defaults are set, so filling them in raises no validation errors.
        inputTextShop.addTextChangedListener(new MyTextWatcher(inputTextShop));
        inputTextPrice.addTextChangedListener(new MyTextWatcher(inputTextPrice));

        // Click event of Accept button
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });

        // Click event of Cancel button
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Receiver for push notifications while this screen is open
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Checking for type intent filter
                if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {

                    handlePushNotification(intent);
                }
            }
        };

        // Accepts an optional minus sign, up to 4 digits and up to 2 decimals
        InputFilter filter = new InputFilter() {
            // Examples: "-12.5", "12." and "-" match; "12345" has five digits and "1.234" three
            // decimals, so both fail.
            final String  regex = "^\\-?(\\d{0,4}|\\d{0,4}\\.\\d{0,2})$";

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Deletions and other edits that insert no characters pass unchecked.
                if (end > start) {

                    // Adding the new string to old string
                    String origString = dest.toString();
                    // Builds the text as it would read after the edit; inserting "5" at position 3
                    // of "12." gives "12.5".
                    String outstr = origString.substring(0, dstart) + source.subSequence(start, end) + origString.substring(dend);

                    // Null keeps the edit as typed, while an empty result drops the inserted
                    // characters.
                    return outstr.matches(regex) ? null : "";
                } else {

                    return null;
                }
            }

        };

        // Replaces any filters the field already had, such as ones set in the layout.
        inputTextPrice.setFilters(new InputFilter[]{filter});
    }

    // Register push notification receiver
    @Override
    protected void onResume() {

        super.onResume();
        // Registered here and unregistered in onPause, so notification toasts appear only while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Config.PUSH_NOTIFICATION));

        // Clearing notification card on statud bar
        NotificationUtils.clearNotifications();
    }

    // Unregister push notification receiver
    @Override
    protected void onPause() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    // Push notifications
    private void handlePushNotification(Intent intent) {

        int type = intent.getIntExtra("type", -1);

        // Product change: show a toast
        if (type == Config.PUSH_TYPE_PRODUCT) {

            Product product = (Product) intent.getSerializableExtra("message");
            String groupId = intent.getStringExtra("group_id");
            int total = intent.getIntExtra("total", 0);
            int buy = intent.getIntExtra("buy", 0);
            boolean editedNotes = intent.getBooleanExtra("edited_notes", false);
            boolean editedPrice = intent.getBooleanExtra("edited_price", false);

            // Product toasts are skipped when the push only reports edited notes or price, or
            // lacks the product or group id.
            if (product != null && groupId != null && !(editedNotes || editedPrice)) {

                String groupName = intent.getStringExtra("group_name");
                String userName = intent.getStringExtra("user_name");
                String timestamp = intent.getStringExtra("created_at");

                String message = "";

                // The deletion time arrives as text where the literal "null" means not deleted;
                // any other value reports a deletion.
                if (!product.getDeletedAt().equals("null")) {

                    message = getString(R.string.notification_deleted, userName, product.getName());
                } else if (product.getState().equals("buy")) {

                    message = getString(R.string.notification_buy, userName, product.getName());
                } else {

                    // Any state other than "buy" is reported as bought.
                    message = getString(R.string.notification_bought, userName, product.getName());
                }

                MainApplication.getInstance().showToast(groupName, message, Timestamp.getTimeStamp(timestamp), intent);
            }
        } else if (type == Config.PUSH_TYPE_MESSAGE) {

            // chat room message
            Message message = (Message) intent.getSerializableExtra("message");
            final String groupId = intent.getStringExtra("group_id");
            String groupName = intent.getStringExtra("group_name");
            String userName = intent.getStringExtra("user_name");
            String role = intent.getStringExtra("role");

            if (message != null && groupId != null) {

                MainApplication.getInstance().showToast(
                        groupName,
                        userName + ": " + message.getText(),
                        Timestamp.getTimeStamp(intent.getStringExtra("created_at")),
                        intent);
            }
        } else

        // participant notification
        if (type == Config.PUSH_TYPE_PARTICIPANT) {

            String action = intent.getStringExtra("action");
            String groupId = intent.getStringExtra("group_id");
            String groupName = intent.getStringExtra("group_name");
            String userName = intent.getStringExtra("user_name");

            // The action extra must be present, since equals is called on it; any value other than
            // "delete" is treated as an added participant.
            if (action.equals("delete")) {

                Toast.makeText(getApplicationContext(), getString(R.string.participant_notification_delete, userName , groupName), Toast.LENGTH_LONG).show();
            } else {

                MainApplication.getInstance().showToast(userName,
                        getString(R.string.participant_toast_add, groupName),
                        Timestamp.getTimeStamp(intent.getStringExtra("created_at")), intent);
            }
        }
    }

    private void accept() {

        // Shop and price are returned as typed, so the price may be text such as "12." or "-3"
        // that the caller must parse.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("oldShop", defaultTextShop == null ? "" : defaultTextShop);
        returnIntent.putExtra("oldPrice", defaultTextPrice == null ? "0" : defaultTextPrice);
        returnIntent.putExtra("shop", inputTextShop.getText().toString() );
        returnIntent.putExtra("price", inputTextPrice.getText().toString() );
        // The result must be set before finish so the caller receives it.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void cancel() {

        Intent returnIntent = new Intent();
        // Cancel returns an empty intent, so the caller gets no values back.
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    private void requestFocus(View view) {

        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // Parses the price text, treating incomplete input such as "-" as zero
    private static double parsePrice(String text) {

        try {
            // Examples: "12." gives 12.0, while "", "." and "-" throw and give 0.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Checks only the field passed in, compared by identity; on failure it shows the error text
     * from the intent, moves focus there and returns false, otherwise it clears that field's error
     * and returns true.
     */
    private boolean validateText(EditText inputText) {

        if (inputText==inputTextShop)
            if (inputTextShop.getText().toString().trim().isEmpty()) {

                inputLayoutTextShop.setError(errorMessageShop);
                requestFocus(inputTextShop);
                return false;
            } else {

                inputLayoutTextShop.setErrorEnabled(false);
            }

        if (inputText==inputTextPrice)
            if (inputTextPrice.getText().toString().equals(".") || inputTextPrice.getText().toString().trim().isEmpty() || parsePrice(inputTextPrice.getText().toString())==0) {

                inputLayoutTextPrice.setError(errorMessagePrice);
                requestFocus(inputTextPrice);
                return false;
            } else {

                inputLayoutTextPrice.setErrorEnabled(false);
            }

        return true;
    }

    /**
     * Revalidates the field it watches after each change and then recomputes the Accept button
     * from both fields.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {

            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {

            // Only the field that changed shows an error, but the button below checks both.
            switch (view.getId()) {

                case R.id.input_text_shop:
                    validateText(inputTextShop);
                    break;

                case R.id.input_text_price:
                    validateText(inputTextPrice);
                    break;
            }

            // Example: shop "Market" with price "3.5" enables Accept; price "0." or a blank shop
            // disables it, matching validateText's rules.
            btnAccept.setEnabled(
                     !inputTextShop.getText().toString().trim().isEmpty()
                    && !inputTextPrice.getText().toString().equals(".")
                    &&  !inputTextPrice.getText().toString().trim().isEmpty()
                    && parsePrice(inputTextPrice.getText().toString()) != 0 ? true: false);
        }
    }
}
