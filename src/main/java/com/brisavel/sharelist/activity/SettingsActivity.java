/*
 * Shows the logged-in user's name and email, and lets the user log out or change their name. A
 * name change opens EditTextActivity, then posts the new name with the stored email to the login
 * endpoint. The `user` field is read from the preference manager in onCreate, and it is replaced
 * and stored again when the server answers. While the screen is in front, a local receiver passes
 * push broadcasts to handlePushNotification, which turns them into in-app notices. The receiver is
 * registered in onResume and removed in onPause.
 */
package com.brisavel.sharelist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.EndPoints;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.gcm.NotificationUtils;
import com.brisavel.sharelist.helper.Timestamp;
import com.brisavel.sharelist.model.Message;
import com.brisavel.sharelist.model.Product;
import com.brisavel.sharelist.model.User;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

	/**
	 * Request code for the name editor; onActivityResult checks it to tell this result apart from
	 * any other.
	 */
	static final int EDIT_NAME_REQUEST = 1;

	private String TAG = SettingsActivity.class.getSimpleName();
	private TextInputLayout inputLayoutName, inputLayoutEmail;
	private EditText inputName, inputEmail;
	private Button btnLogout;
	private ImageButton imageButtonEditName;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Set in onCreate and replaced by login with the server's copy; its email is what gets posted
	 * along with a new name.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The null check below covers the case where no user is available from the preference
		// manager.
		user = MainApplication.getInstance().getPrefManager().getUser();

		// go back to the groups screen if no user is logged in
		if (user == null) {
			startActivity(new Intent(this, GroupsActivity.class));
			// The return stops before setContentView, so none of the view fields are set for this
			// instance.
			finish();
			return;
		}

		setContentView(R.layout.activity_settings);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The action bar exists because the toolbar was just installed as it; Up presses reach
		// onSupportNavigateUp.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		inputLayoutName = (TextInputLayout) findViewById(R.id.input_layout_name);
		inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_layout_email);
		inputName = (EditText) findViewById(R.id.input_name);
		inputEmail = (EditText) findViewById(R.id.input_email);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		imageButtonEditName = (ImageButton) findViewById(R.id.btn_edit_name);

		inputName.setText(user.getName());
		inputEmail.setText(user.getEmail());

		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logout();
			}
		});

		imageButtonEditName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editName();
			}
		});

		// Tapping the name field opens the same editor as the pencil button.
		inputName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editName();
			}
		});

		// receiver for local push notification broadcasts
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// checking for type intent filter
				if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
					handlePushNotification(SettingsActivity.this, intent);
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the local manager, so only broadcasts sent in-process through LocalBroadcastManager
		// with the PUSH_NOTIFICATION action reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter(Config.PUSH_NOTIFICATION));
		NotificationUtils.clearNotifications();
	}

	/**
	 * The notice of a push; GroupsActivity shows the same ones.
	 */
	static void handlePushNotification(Context context, Intent intent) {
		// The type selects the branch; an intent whose type matches none of the Config constants
		// tested below shows nothing.
		int type = intent.getIntExtra("type", -1);
		if (type == Config.PUSH_TYPE_PRODUCT) {
			Product product = (Product) intent.getSerializableExtra("message");
			String groupId = intent.getStringExtra("group_id");
			int total = intent.getIntExtra("total", 0);
			int buy = intent.getIntExtra("buy", 0);
			// A product push that changed only the notes or the price counts as an edit and shows
			// no notice.
			boolean isEdited = (intent.getBooleanExtra("edited_notes", false) || intent.getBooleanExtra("edited_price", false));

			if (product != null && groupId != null && !isEdited) {
				String title = intent.getStringExtra("group_name");
				String user = intent.getStringExtra("user_name");
				String timestamp = intent.getStringExtra("created_at");

				String text;

				// Deletion takes priority over state: a deleted_at other than the text "null"
				// picks the deleted message. Otherwise state "buy" picks notification_buy, and any
				// other state picks notification_bought.
				if (!product.getDeletedAt().equals("null")) {
					text = context.getString(R.string.notification_deleted, user, product.getName());
				} else if (product.getState().equals("buy")) {
					text = context.getString(R.string.notification_buy, user, product.getName());
				} else {
					text = context.getString(R.string.notification_bought, user, product.getName());
				}

				// created_at is formatted by Timestamp.getTimeStamp, and the whole intent is
				// handed to showToast along with the title and text.
				MainApplication.getInstance().showToast(title, text, Timestamp.getTimeStamp(timestamp), intent);
			}

		} else if (type == Config.PUSH_TYPE_MESSAGE) {
			Message message = (Message) intent.getSerializableExtra("message");
			String groupId = intent.getStringExtra("group_id");
			String title = intent.getStringExtra("group_name");
			String user = intent.getStringExtra("user_name");
			String role = intent.getStringExtra("role");

			if (message != null && groupId != null) {
				// Example: a user_name of "Chef" and a message text of "milk?" give "Chef: milk?".
				String text = user + ": " + message.getText();
				String timestamp = Timestamp.getTimeStamp(intent.getStringExtra("created_at"));
				MainApplication.getInstance().showToast(title, text, timestamp, intent);
			}

		} else if (type == Config.PUSH_TYPE_USER) {
			// nothing is shown for this type
		} else if (type == Config.PUSH_TYPE_PARTICIPANT) {
			// A "delete" action shows a plain long Toast on the application context. Any other
			// action goes through showToast, with the user's name as the title.
			String action = intent.getStringExtra("action");
			String groupID = intent.getStringExtra("group_id");
			String groupName = intent.getStringExtra("group_name");
			String userName = intent.getStringExtra("user_name");
			if (action.equals("delete"))
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.participant_notification_delete, userName, groupName), Toast.LENGTH_LONG).show();
			else {
				String text = context.getString(R.string.participant_toast_add, groupName);
				String timestamp = Timestamp.getTimeStamp(intent.getStringExtra("created_at"));
				MainApplication.getInstance().showToast(userName, text, timestamp, intent);

			}
		}
	}

	@Override
	protected void onPause() {
		// Removed before super.onPause, matching the registration made in onResume, so each resume
		// adds exactly one registration.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up returns to GroupsActivity as it was left, as Back does
		onBackPressed();
		return true;
	}

	private void logout() {
		MainApplication.getInstance().logout();
	}

	private void editName() {
		Intent editNameIntent = new Intent(this, EditTextActivity.class);
		editNameIntent.putExtra("title", getString(R.string.title_activity_edit_name));
		// The field's current text, which may already hold a name returned by the server, seeds
		// the editor.
		editNameIntent.putExtra("default", inputName.getText().toString());
		editNameIntent.putExtra("errorMessage", getString(R.string.err_msg_name));
		editNameIntent.putExtra("hint", getString(R.string.hint_user_name));
		// The result arrives in onActivityResult under EDIT_NAME_REQUEST.
		startActivityForResult(editNameIntent, EDIT_NAME_REQUEST);

	}

	/**
	 * Requesting focus on input field
	 */
	private void requestFocus(View view) {
		// The keyboard is forced visible only when the view actually took focus.
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == EDIT_NAME_REQUEST) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// The editor returns the new name under "text"; any result other than RESULT_OK
				// leaves everything unchanged.
				String text = data.getStringExtra("text");
				// Nothing is changed locally here; the name is sent to the server and shown only
				// after the server replies without an error.
				login(text);
			}
		}
	}

	/**
	 * logging in to the server again to store the new user name
	 */
	private void login(final String name) {

		// Captured as final so getParams can read it; the request pairs the new name with the
		// current email.
		final String email = user.getEmail();

		StringRequest strReq = new StringRequest(Request.Method.POST, EndPoints.USER_LOGIN, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e(TAG, "response: " + response);

				// Callbacks can arrive after the user has left the screen; isFinishing keeps them
				// from updating views or opening dialogs then.
				if (!isFinishing()) {
					try {
						JSONObject obj = new JSONObject(response);

						// Only when the error flag is false is the returned user taken, stored and
						// shown. The displayed name is the one the server sent back, not
						// necessarily the one typed.
						if (!obj.getBoolean("error")) {
							JSONObject userObj = obj.getJSONObject("user");
							user = new User(userObj.getString("user_id"), userObj.getString("name"), userObj.getString("email"));

							// Storing it keeps the preference copy in step, so the next onCreate
							// reads the new name.
							MainApplication.getInstance().getPrefManager().storeUser(user);

							inputName.setText(user.getName());
						}

					} catch (JSONException e) {
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (!isFinishing()) {
					// Any Volley error shows this dialog. Retry calls login again with the same
					// name, which queues a fresh request; Cancel only closes it, leaving the old
					// name on screen.
					new AlertDialog.Builder(SettingsActivity.this)
							.setMessage(getString(R.string.no_internet))
							.setTitle(getString(R.string.title_activity_login))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.retry),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											login(name);
										}
									})
							.setNegativeButton(getString(android.R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) { }
									})
							.show();
				}
			}
		}) {

			// Volley sends this map as the form body of the POST.
			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to login url
				Map<String, String> params = new HashMap<>();
				params.put("name", name);
				params.put("email", email);

				Log.e(TAG, "params: " + params.toString());
				return params;
			}

		};

		// Adding request to request queue
		MainApplication.getInstance().addToRequestQueue(strReq);
	}

}
