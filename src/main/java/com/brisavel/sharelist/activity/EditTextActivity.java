/*
 * A single-field editing screen: the caller configures it through intent extras and gets the
 * edited text back as the activity result. Extras set the title, default text, hint and error
 * message, choose the single-line or multi-line layout, and can switch on email mode, which
 * changes the keyboard type and shows an invitation checkbox. A text watcher re-validates the
 * field on every edit and enables or disables Accept. accept() returns RESULT_OK with a "text"
 * extra and may also open an email chooser, while cancel() returns RESULT_CANCELED. While the
 * screen is resumed, a local broadcast receiver turns push notifications into in-app toasts.
 */
package com.brisavel.sharelist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brisavel.frameworkapps.AppShare;
import com.brisavel.sharelist.R;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.gcm.NotificationUtils;
import com.brisavel.sharelist.helper.Timestamp;
import com.brisavel.sharelist.model.Message;
import com.brisavel.sharelist.model.Product;
import com.brisavel.sharelist.model.User;

public class EditTextActivity extends AppCompatActivity {

    private String TAG = EditTextActivity.class.getSimpleName();

    private EditText inputText;
    private TextInputLayout inputLayoutText;
    private Button btnCancel, btnAccept;
    /**
     * Shown only in email mode; accept() reads it to decide whether to open the invitation email
     * after setting the result.
     */
    private CheckBox sendNotificationEmail;

    private boolean isEmail;
    /**
     * When true, Accept stays enabled even while validation fails, so blank or invalid text can
     * still be returned.
     */
    private boolean allowBlank;
    private boolean multiLine;
    /**
     * Taken from the extras and shown on the input layout whenever validateName or validateEmail
     * fails.
     */
    private String errorMessage;
    /**
     * Only used as an argument to the invitation email body.
     */
    private String groupName;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so notifications
     * are handled only while this screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        String defaultText = intent.getStringExtra("default");
        errorMessage = intent.getStringExtra("errorMessage");
        String hint = intent.getStringExtra("hint");
        isEmail = intent.getBooleanExtra("isEmail", false);
        allowBlank = intent.getBooleanExtra("allowBlank", false);
        multiLine = intent.getBooleanExtra("multiLine", false);

        groupName = intent.getStringExtra("groupName");

        // Either layout is used with the same view ids, since the lookups below do not depend on
        // multiLine.
        if (multiLine) {
            setContentView(R.layout.activity_edit_notes);
        }
        else {
            setContentView(R.layout.activity_edit_text);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);

        inputLayoutText = (TextInputLayout) findViewById(R.id.input_layout_name);
        inputText = (EditText) findViewById(R.id.input_text);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnAccept = (Button) findViewById(R.id.btn_accept);
        sendNotificationEmail = (CheckBox) findViewById(R.id.send_notification_email);

        // In email mode Accept starts disabled unless allowBlank is set; otherwise it starts
        // enabled. The default text is set before the watcher is attached, so it does not trigger
        // validation: a valid default email leaves Accept disabled until the user edits the field.
        btnAccept.setEnabled(!isEmail || allowBlank);
        inputText.setText(defaultText);
        inputText.setHint(hint);
        if (isEmail) {
            inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            sendNotificationEmail.setVisibility(View.VISIBLE);
        }

        // From here on, each edit re-runs validation through MyTextWatcher.
        inputText.addTextChangedListener(new MyTextWatcher(inputText));
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registered in onResume already limits the action, and this check
                // repeats that condition.
                if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
                    handlePushNotification(intent);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(Config.PUSH_NOTIFICATION));

        // clear the notification area
        NotificationUtils.clearNotifications();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Unregistering here matches the registration in onResume, so the receiver is never
        // registered twice across pause and resume cycles.
        lbm.unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void handlePushNotification(Intent intent) {
        // Each branch below matches one Config push type and reads its own extras.
        int type = intent.getIntExtra("type", -1);

        // product change notification
        if (type == Config.PUSH_TYPE_PRODUCT) {
            Product product = (Product) intent.getSerializableExtra("message");
            String groupId = intent.getStringExtra("group_id");

            int totalProducts = intent.getIntExtra("total", 0);
            int buyProducts = intent.getIntExtra("buy", 0);

            // Edits to notes or price are skipped, so only deletions and buy-state changes produce
            // a toast.
            boolean updateMessage = intent.getBooleanExtra("edited_notes", false) || intent.getBooleanExtra("edited_price", false);

            if (product != null && groupId != null && !updateMessage) {
                String title = intent.getStringExtra("group_name");
                String user = intent.getStringExtra("user_name");
                String text;
                String timestamp = intent.getStringExtra("created_at");

                // A product counts as deleted when getDeletedAt is anything other than the string
                // "null". Otherwise state "buy" chooses the buy text and any other state chooses
                // the bought text.
                if (!product.getDeletedAt().equals("null")) {
                    text = getString(R.string.notification_deleted, user, product.getName());
                }
                else if (product.getState().equals("buy")) {
                    text = getString(R.string.notification_buy, user, product.getName());
                }
                else {
                    text = getString(R.string.notification_bought, user, product.getName());
                }

                // The raw created_at value is passed through Timestamp.getTimeStamp before it is
                // displayed.
                timestamp = Timestamp.getTimeStamp(timestamp);

                // The original intent is passed along with the title, text and timestamp.
                MainApplication.getInstance().showToast(title, text, timestamp, intent);
            }
        }
        else if (type == Config.PUSH_TYPE_MESSAGE) {
            Message message = (Message) intent.getSerializableExtra("message");
            String groupId = intent.getStringExtra("group_id");

            String title = intent.getStringExtra("group_name");
            String user = intent.getStringExtra("user_name");
            String role = intent.getStringExtra("role");
            String text;
            String timestamp;

            if (message != null && groupId != null) {
                // Builds the preview as sender and text, e.g. user "Ana" and text "milk" give
                // "Ana: milk".
                text = user + ": " + message.getText();
                timestamp = intent.getStringExtra("created_at");
                timestamp = Timestamp.getTimeStamp(timestamp);

                MainApplication.getInstance().showToast(title, text, timestamp, intent);
            }
        }
        else if (type == Config.PUSH_TYPE_USER) {
            // nothing is shown for this type
        }
        else if (type == Config.PUSH_TYPE_PARTICIPANT) {
            // group participants notification
            String action = intent.getStringExtra("action");
            String groupId = intent.getStringExtra("group_id");
            String title = intent.getStringExtra("group_name");
            String user = intent.getStringExtra("user_name");

            // A "delete" action shows a plain system Toast. Any other action goes to the
            // application's in-app toast, titled with the user name rather than the group name.
            if (action.equals("delete")) {
                // participant removed
                String text = getString(R.string.participant_notification_delete, user, title);
                Toast.makeText(getApplicationContext(),
                        text,
                        Toast.LENGTH_LONG).show();
            }
            else {
                String text = getString(R.string.participant_toast_add, title);
                String timestamp = intent.getStringExtra("created_at");
                timestamp = Timestamp.getTimeStamp(timestamp);
                MainApplication.getInstance().showToast(user, text, timestamp, intent);
            }
        }
    }

    private void accept() {
        if (isEmail) {
            String inputString = inputText.getText().toString().trim();
            if (!inputString.endsWith("@gmail.com")) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.err_msg_email),
                        Toast.LENGTH_LONG).show();
                requestFocus(inputText);

                return;
            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("text", inputText.getText().toString());
        setResult(RESULT_OK, returnIntent);

        // The result is already set, so the email chooser is an extra step and finish() still runs
        // afterwards. The mailto address is the entered text, and the HTML body combines
        // groupName, the app share URL and the current user's name.
        if (isEmail && sendNotificationEmail != null && sendNotificationEmail.isChecked()) {
            User user = MainApplication.getInstance().getPrefManager().getUser();

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", inputText.getText().toString(), null));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_subject));
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.
                    invitation_body, groupName, AppShare.getShareUrl(this), user.getName())));
            // Keeps the soft keyboard hidden when this window regains focus after the chooser.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            startActivity(Intent.createChooser(
                    intent, getString(R.string.invitation_intent)));
        }

        finish();
    }

    private void cancel() {
        // Callers receive an empty intent with RESULT_CANCELED, so there is no "text" extra to
        // read.
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED,returnIntent);

        finish();
    }

    /**
     * Forces the keyboard visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Text that is blank after trimming shows errorMessage and refocuses the field; anything else
     * clears the error.
     */
    private boolean validateName() {
        if (inputText.getText().toString().trim().isEmpty()) {
            inputLayoutText.setError(errorMessage);
            requestFocus(inputText);
            return false;
        }
        else {
            inputLayoutText.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateEmail() {
        String email = inputText.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            inputLayoutText.setError(errorMessage);
            return false;
        }
        else {
            inputLayoutText.setErrorEnabled(false);
        }

        return true;
    }

    private static boolean isValidEmail(String email) {
        // The format check uses Android's built-in Patterns.EMAIL_ADDRESS.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Dispatches by the watched view's id; only input_text is handled, and events from other ids
     * do nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_text:
                    if (isEmail) {
                        // The validator runs first, so the error message still appears with
                        // allowBlank set, but Accept remains enabled.
                        btnAccept.setEnabled(validateEmail() || allowBlank);
                    }
                    else {
                        btnAccept.setEnabled(validateName() || allowBlank);
                    }
                    break;
            }
        }
    }
}
