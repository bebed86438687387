/*
 * Launcher screen built on FrameworkAppsActivity: init runs the splash and update check, and
 * onInitSuccessful then picks one of three views: the login form when no user is stored, a group's
 * products when the intent carries group_id, or otherwise the user's groups. Every server call
 * goes through post, which sends form params with Volley and, on a network error, offers a retry
 * that repeats the same call with the same arguments. show keeps one part visible and clears
 * shownGroupId unless the products are shown; the options menu and the push receiver both read
 * that field. The receiver is registered only between onResume and onPause.
 */
package com.brisavel.sharelist.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brisavel.frameworkapps.FrameworkAppsActivity;
import com.brisavel.frameworkapps.OnInitListener;
import com.brisavel.sharelist.R;
import com.brisavel.sharelist.adapter.ProductsAdapter;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.EndPoints;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.gcm.GcmIntentService;
import com.brisavel.sharelist.gcm.NotificationUtils;
import com.brisavel.sharelist.model.Product;
import com.brisavel.sharelist.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: splash and update check through FrameworkAppsActivity, then the login form, the
 * user's groups, or a group's products.
 */
public class GroupsActivity extends FrameworkAppsActivity implements OnInitListener {

    private String TAG = GroupsActivity.class.getSimpleName();

    // the rate prompt shows from this many days and launches on
    private static final int DAYS_UNTIL_RATE = 3;
    private static final int LAUNCHES_UNTIL_RATE = 7;

    /**
     * Item ids used when the menu is built and again when items are found or handled.
     */
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_ADD_USER = 2;

    /**
     * Request code of the add-member screen, matched in onActivityResult.
     */
    private static final int EDIT_EMAIL_REQUEST = 1;

    /**
     * The three parts of activity_groups; they stay null until onInitSuccessful runs, which is why
     * the receiver and onBackPressed check for null.
     */
    private View loginForm;
    private ListView listGroups;
    private RecyclerView recyclerView;
    // the group whose products are shown, or null
    private String shownGroupId, shownGroupName;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init so that this activity is told when the main layout is shown.
        setInitListener(this);
        // the tray notifications of pushes need this permission from Android 13 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 0 is not matched anywhere in this class.
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
        }
        init(savedInstanceState, R.layout.activity_groups, getString(R.string.app_name), DAYS_UNTIL_RATE,
                LAUNCHES_UNTIL_RATE, false, 0, 1, 0);

        // pushes while this screen is in front: the notice of the other screens, and the list
        // shown follows them
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
                    SettingsActivity.handlePushNotification(GroupsActivity.this, intent);
                    // A push without a type gives -1, which matches neither branch, so only the
                    // shared notice runs.
                    int type = intent.getIntExtra("type", -1);
                    // A product push refreshes only the group on screen; shownGroupId is null
                    // unless products are shown, which also keeps equals off a null.
                    if (type == Config.PUSH_TYPE_PRODUCT && shownGroupId != null && shownGroupId.equals(intent.getStringExtra("group_id"))) {
                        fetchProducts(shownGroupId, shownGroupName);
                    } else if (type == Config.PUSH_TYPE_PARTICIPANT && listGroups != null && listGroups.getVisibility() == View.VISIBLE) {
                        // A participant push refetches the groups only while their list is
                        // visible.
                        fetchGroups();
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so pushes that arrive while the screen is in the
        // background do not reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Config.PUSH_NOTIFICATION));
        // Pending notifications are cleared each time the screen comes back to the front.
        NotificationUtils.clearNotifications();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onInitSuccessful() {
        // Looked up here rather than in onCreate, because this runs once the main layout is shown.
        loginForm = findViewById(R.id.login_form);
        listGroups = (ListView) findViewById(R.id.list_groups);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The RecyclerView gets its layout manager here, before any products adapter is set.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Name and email are trimmed and sent even when empty; the server's answer decides.
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(((EditText) findViewById(R.id.input_name)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.input_email)).getText().toString().trim());
            }
        });

        String groupId = getIntent().getStringExtra("group_id");
        // With no stored user the login form is shown, whatever the intent carries.
        if (MainApplication.getInstance().getPrefManager().getUser() == null) {
            show(loginForm);
        } else if (groupId != null) {
            // opened from a notification of that group
            fetchProducts(groupId, getIntent().getStringExtra("group_name"));
        } else {
            fetchGroups();
        }
    }

    // shows one of the three parts of the layout
    private void show(View view) {
        // Parts are compared by identity; each call here passes one of the three, so exactly one
        // is visible.
        loginForm.setVisibility(view == loginForm ? View.VISIBLE : View.GONE);
        listGroups.setVisibility(view == listGroups ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(view == recyclerView ? View.VISIBLE : View.GONE);
        // Leaving the product list forgets the group, which hides Add user and stops product
        // pushes from refetching.
        if (view != recyclerView) {
            shownGroupId = null;
        }
        // Rebuilds the menu so onPrepareOptionsMenu reads the new shownGroupId.
        invalidateOptionsMenu();
    }

    private void login(final String name, final String email) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        // The string id becomes the title of the retry dialog, and the Runnable repeats the login
        // with the same name and email.
        post(EndPoints.USER_LOGIN, params, R.string.title_activity_login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // When error is true the answer is dropped and the login form stays as it was.
                    if (!obj.getBoolean("error")) {
                        JSONObject userObj = obj.getJSONObject("user");
                        User user = new User(userObj.getString("user_id"), userObj.getString("name"), userObj.getString("email"));
                        // The user is stored before fetchGroups, which reads the id back from the
                        // stored user.
                        MainApplication.getInstance().getPrefManager().storeUser(user);

                        // register this device for pushes; any key other than (un)subscribe does
                        Intent intent = new Intent(GroupsActivity.this, GcmIntentService.class);
                        intent.putExtra(GcmIntentService.KEY, "register");
                        startService(intent);

                        fetchGroups();
                    }
                } catch (JSONException e) {
                    // Malformed answers are only logged; the screen stays unchanged.
                    Log.e(TAG, "json parsing error: " + e.getMessage());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                login(name, email);
            }
        });
    }

    private void fetchGroups() {
        Map<String, String> params = new HashMap<>();
        // Needs a stored user, as on every path here: after login, from onInitSuccessful with a
        // user, or from a screen that only a logged-in user reaches.
        params.put("user_id", MainApplication.getInstance().getPrefManager().getUser().getId());
        post(EndPoints.USER_GROUPS, params, R.string.groups, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        JSONArray groups = obj.getJSONArray("groups");
                        // Parallel lists: row i of the adapter maps to ids.get(i); with groups
                        // [{group_id "7", name "Home"}], tapping row 0 fetches group 7 titled
                        // Home.
                        final ArrayList<String> ids = new ArrayList<>();
                        final ArrayList<String> names = new ArrayList<>();
                        for (int i = 0; i < groups.length(); i++) {
                            ids.add(groups.getJSONObject(i).getString("group_id"));
                            names.add(groups.getJSONObject(i).getString("name"));
                        }
                        // Each successful fetch replaces the adapter and click listener outright.
                        listGroups.setAdapter(new ArrayAdapter<>(GroupsActivity.this, android.R.layout.simple_list_item_1, names));
                        listGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                fetchProducts(ids.get(position), names.get(position));
                            }
                        });
                        // Resets the title that fetchProducts set to a group name.
                        setTitle(R.string.app_name);
                        show(listGroups);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "json parsing error: " + e.getMessage());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                fetchGroups();
            }
        });
    }

    private void fetchProducts(final String groupId, final String groupName) {
        // Same stored-user precondition as fetchGroups; the id is also sent to the server and
        // handed to the adapter.
        final String userId = MainApplication.getInstance().getPrefManager().getUser().getId();
        Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("user_id", userId);
        post(EndPoints.GROUP_PRODUCTS, params, R.string.product, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        ArrayList<Product> products = new ArrayList<>();
                        // the two headers, told apart by ProductsAdapter by their empty ids and names
                        products.add(new Product("", getString(R.string.buy), "buy", "", new User("", null, null)));
                        products.add(new Product("", getString(R.string.bought), "bought", "", new User("", null, null)));

                        JSONArray array = obj.getJSONArray("products");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject productObj = array.getJSONObject(i);
                            // Only the adder's id and name are read; the email stays null.
                            JSONObject userObj = productObj.getJSONObject("user");
                            Product product = new Product(productObj.getString("product_id"), productObj.getString("name"),
                                    productObj.getString("state"), productObj.getString("created_at"),
                                    new User(userObj.getString("user_id"), userObj.getString("name"), null));
                            // The flags arrive as strings; any value other than "0" counts as set,
                            // so "2" gives true and "0" false.
                            product.setHasNotes(!productObj.getString("has_notes").equals("0"));
                            product.setHasPrices(!productObj.getString("has_prices").equals("0"));
                            products.add(product);
                        }
                        // Sorted after the headers are added, so Product.sort orders headers and
                        // products together.
                        Product.sort(products);

                        recyclerView.setAdapter(new ProductsAdapter(GroupsActivity.this, products, userId, groupId));
                        setTitle(groupName);
                        // Set before show(recyclerView), which keeps it because the products are
                        // now shown, and whose menu rebuild then reveals Add user.
                        shownGroupId = groupId;
                        shownGroupName = groupName;
                        show(recyclerView);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "json parsing error: " + e.getMessage());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                fetchProducts(groupId, groupName);
            }
        });
    }

    /**
     * Posts the params; a network error offers the retry dialog of the other screens.
     */
    private void post(String endPoint, final Map<String, String> params, final int titleId,
                      Response.Listener<String> listener, final Runnable retry) {
        // Volley calls the given listener with the body on success and the error listener below on
        // any failure.
        StringRequest strReq = new StringRequest(Request.Method.POST, endPoint, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error can arrive after the activity has begun finishing; the dialog is built
                // only while it has not.
                if (!isFinishing()) {
                    // Not cancelable, so the user must choose Retry, which reruns the same call,
                    // or Close app, which finishes this activity.
                    new AlertDialog.Builder(GroupsActivity.this)
                            .setMessage(getString(R.string.no_internet))
                            .setTitle(getString(titleId))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    retry.run();
                                }
                            })
                            .setNegativeButton(getString(R.string.close_app), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // StringRequest sends this map as the form-encoded POST body.
                return params;
            }
        };
        // Queued on the application's shared queue; post returns at once and the listeners run
        // later.
        MainApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are always added; Add user is shown or hidden each time in
        // onPrepareOptionsMenu.
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.action_settings);
        menu.add(Menu.NONE, MENU_ADD_USER, Menu.NONE, R.string.action_add_user);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // a member is added to the group whose products are shown
        menu.findItem(MENU_ADD_USER).setVisible(shownGroupId != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == MENU_ADD_USER) {
            // The result comes back through onActivityResult under EDIT_EMAIL_REQUEST, with the
            // entered address in the text extra.
            Intent editEmailIntent = new Intent(this, EditTextActivity.class);
            editEmailIntent.putExtra("title", getString(R.string.action_add_user));
            editEmailIntent.putExtra("errorMessage", getString(R.string.err_msg_email));
            editEmailIntent.putExtra("hint", getString(R.string.hint_member_email));
            editEmailIntent.putExtra("isEmail", true);
            editEmailIntent.putExtra("groupName", shownGroupName);
            startActivityForResult(editEmailIntent, EDIT_EMAIL_REQUEST);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_EMAIL_REQUEST && resultCode == RESULT_OK) {
            // Uses the group still shown when the result arrives; the entered address is trimmed
            // before it is sent.
            addUser(shownGroupId, data.getStringExtra("text").trim());
        }
    }

    private void addUser(final String groupId, final String email) {
        Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("email", email);
        post(EndPoints.GROUP_USER_ADD, params, R.string.action_add_user, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The server's message is shown whatever error says; the member list is not
                    // fetched again.
                    Toast.makeText(getApplicationContext(), new JSONObject(response).getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Log.e(TAG, "json parsing error: " + e.getMessage());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                addUser(groupId, email);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // from a group's products back to the groups
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            // The products stay on screen until the groups arrive, and show then clears
            // shownGroupId; another Back during the fetch starts a second fetch.
            fetchGroups();
        } else {
            // From the login form or the groups, Back works as in the parent class.
            super.onBackPressed();
        }
    }
}
