/*
 * Shows one product's notes and prices in two lists, keeps them current, and sends the current
 * user's edits to the server. Each onResume registers a local push receiver and POSTs to the
 * product details endpoint, whose response rebuilds both backing lists. Index 0 of each list is
 * kept for the current user: their own notes row or a blank notes row, and a blank price row. Push
 * broadcasts received while the screen is in the foreground patch those lists in place. When an
 * edit screen returns a result, updateNotes or updatePrice posts the change and, on success,
 * rewrites the affected rows.
 */
package com.brisavel.sharelist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.adapter.NotesAdapter;
import com.brisavel.sharelist.adapter.PricesAdapter;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.EndPoints;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.gcm.NotificationUtils;
import com.brisavel.sharelist.helper.Timestamp;
import com.brisavel.sharelist.model.Message;
import com.brisavel.sharelist.model.Notes;
import com.brisavel.sharelist.model.Price;
import com.brisavel.sharelist.model.Product;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All list changes happen on the main thread, because Volley delivers responses there and
 * LocalBroadcastManager delivers broadcasts there, so each change is followed by
 * notifyDataSetChanged on the matching adapter without further locking.
 */
public class EditProductActivity extends AppCompatActivity {

    private NotesAdapter mAdapterNotes;
    private RecyclerView recyclerViewNotes;
    private PricesAdapter mAdapterPrices;
    private RecyclerView recyclerViewPrices;
    /**
     * This same instance is handed to NotesAdapter, so it must be cleared and refilled rather than
     * replaced. After a fetch, row 0 is always the current user's notes row, either real or blank.
     */
    private ArrayList<Notes> notesArrayList;
    /**
     * Also shared with PricesAdapter by reference. After a fetch, row 0 is a blank Price carrying
     * only the product id and current user id, and the real prices follow from row 1.
     */
    private ArrayList<Price> pricesArrayList;
    /**
     * Built in onCreate but registered only between onResume and onPause, so push updates reach
     * the lists only while this screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private String TAG = EditProductActivity.class.getSimpleName();

    /**
     * onActivityResult compares incoming request codes with these two values and ignores any other
     * code or any result that is not RESULT_OK.
     */
    public static final int EDIT_NOTES_REQUEST = 1;
    public static final int EDIT_PRICE_REQUEST = 2;

    /**
     * These three are set once from the launching intent's extras in onCreate. Every request's
     * getParams reads them when the request is sent.
     */
    String groupId;
    String productId;
    String productName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);

        // The lists are created before the adapters because each adapter receives the same list
        // instance that the callbacks below mutate.
        recyclerViewNotes = (RecyclerView) findViewById(R.id.recycler_view_notes);
        notesArrayList = new ArrayList<>();
        recyclerViewPrices = (RecyclerView) findViewById(R.id.recycler_view_prices);
        pricesArrayList = new ArrayList<>();

        Intent intent = getIntent();
        // The current user's id comes from the app's preference manager and is passed to both
        // adapters.
        String userId = MainApplication.getInstance().getPrefManager().getUser().getId();
        groupId = intent.getStringExtra("group_id");
        productId = intent.getStringExtra("product_id");
        productName = intent.getStringExtra("name");

        mAdapterNotes = new NotesAdapter(this, notesArrayList, userId);
        mAdapterPrices = new PricesAdapter(this, pricesArrayList, userId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is the product name from the "name" extra. getSupportActionBar returns
        // the toolbar installed on the previous line.
        getSupportActionBar().setTitle(productName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayoutManager layoutManagerNotes = new LinearLayoutManager(this);
        recyclerViewNotes.setLayoutManager(layoutManagerNotes);
        recyclerViewNotes.setItemAnimator(new DefaultItemAnimator());
        recyclerViewNotes.setAdapter(mAdapterNotes);

        LinearLayoutManager layoutManagerPrices = new LinearLayoutManager(this);
        recyclerViewPrices.setLayoutManager(layoutManagerPrices);
        recyclerViewPrices.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPrices.setAdapter(mAdapterPrices);

        /**
         * Broadcast receiver for received push notifications
         * */
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only PUSH_NOTIFICATION broadcasts are passed on. The filter used at registration
                // in onResume carries the same action.
                if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
                    // new push message received
                    handlePushNotification(intent);
                }
            }
        };
    }

    /**
     * Loads the notes and prices for productId in groupId and rebuilds both lists. On a network
     * error it offers a retry dialog, and retrying calls this method again, which queues a fresh
     * request.
     */
    private void fetchProductDetails() {
        String endPoint = EndPoints.GROUP_PRODUCT_DETAILS;
        Log.e(TAG, "endpoint: " + endPoint);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);

                // The response can arrive after the activity has started finishing. In that case
                // the lists are left alone.
                if (!isFinishing()) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // check for error
                        if (!obj.getBoolean("error")) {

                            Notes notes;
                            // parsing the notes
                            JSONArray notesArray = obj.getJSONArray("notes");

                            // Clearing first keeps repeated fetches, one per onResume, from
                            // stacking duplicate rows.
                            notesArrayList.clear();
                            for (int i = 0; i < notesArray.length(); i++) {
                                JSONObject notesObj = (JSONObject) notesArray.get(i);
                                String userId = notesObj.getString("user_id");

                                // A blank row for the current user is put at index 0 only when the
                                // first returned note belongs to someone else. With current user A
                                // and notes from B and C, the list becomes [blank A, B, C]. With
                                // notes from A and B, it becomes [A, B] and A's own row serves as
                                // the edit row.
                                if (i == 0 && !MainApplication.getInstance().getPrefManager().getUser().getId().equals(userId)) {
                                    // edit notes option by current user
                                    notes = new Notes(productId, MainApplication.getInstance().getPrefManager().getUser().getId(),
                                            "", "", "");
                                    notesArrayList.add(notes);
                                }

                                String userName = notesObj.getString("user_name");
                                String text = notesObj.getString("text");
                                String timestamp = notesObj.getString("edited_at");

                                notes = new Notes(productId, userId, userName, text, timestamp);
                                notesArrayList.add(notes);
                            }

                            // if there are no notes, present option to edit notes
                            if (notesArray.length() == 0) {

                                // edit notes option by current user
                                notes = new Notes(productId, MainApplication.getInstance().getPrefManager().getUser().getId(),
                                        "", "", "");
                                notesArrayList.add(notes);
                            }

                            // Notes are shown before prices are parsed, so a price parsing error
                            // still leaves the rebuilt notes list on screen.
                            mAdapterNotes.notifyDataSetChanged();

                            Price price;
                            // parsing the prices
                            JSONArray pricesArray = obj.getJSONArray("prices");
                            // The list is cleared before refilling, as with notes, so the shared
                            // list instance stays attached to its adapter.
                            pricesArrayList.clear();
                            for (int i = 0; i < pricesArray.length(); i++) {
                                JSONObject pricesObj = (JSONObject) pricesArray.get(i);

                                String userId = pricesObj.getString("user_id");
                                String userName = pricesObj.getString("user_name");
                                String shop = pricesObj.getString("shop");
                                // getDouble throws JSONException when "value" is not numeric, and
                                // that exception ends parsing of the remaining prices.
                                double value = pricesObj.getDouble("value");
                                String timestamp = pricesObj.getString("edited_at");

                                price = new Price(productId, shop, value, userName, userId, timestamp);
                                pricesArrayList.add(price);
                            }

                            // present option to add new price
                            price = new Price(productId, "", 0, "",
                                    MainApplication.getInstance().getPrefManager().getUser().getId(), "");
                            // The blank "add price" row goes in after the loop, shifting real
                            // prices down by one. Two server prices give three rows, with index 0
                            // being the blank one. An empty "prices" array still gives that one
                            // blank row.
                            pricesArrayList.add(0, price);
                            mAdapterPrices.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog cannot be cancelled. Retry re-runs the whole fetch, and the negative
                // button finishes only this activity.
                if (!isFinishing()) {
                    new AlertDialog.Builder(EditProductActivity.this)
                            .setMessage(getString(R.string.no_internet))
                            .setTitle(getString(R.string.product))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.retry),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            fetchProductDetails();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.close_app),
                                    new DialogInterface.OnClickListener() {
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
                // Posting parameters to product details endpoint
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the form body, so the user id is read at
                // send time.
                params.put("product_id", productId);
                params.put("user_id", MainApplication.getInstance().getPrefManager().getUser().getId());
                params.put("group_id", groupId);
                Log.e(TAG, "Params: " + params.toString());
                return params;
            }
        };

        // The same socketTimeout of 0 and Volley's default retry count and backoff are used by all
        // three requests in this class.
        int socketTimeout = 0;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // The request goes on the application-wide queue, and its listeners run on the main
        // thread.
        MainApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // registering the receiver for new notification
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Config.PUSH_NOTIFICATION));

        // Pending system notifications are cleared because this screen now shows the current data.
        NotificationUtils.clearNotifications();
        // The fetch runs on every resume. Android calls onActivityResult before onResume, so after
        // an edit, the update request is queued ahead of this reload.
        fetchProductDetails();
    }

    @Override
    protected void onPause() {
        // Unregistering here mirrors the registration in onResume, so the receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to GroupsActivity as it was left, as Back does
        onBackPressed();
        return true;
    }

    /**
     * Handles new push notification
     */
    private void handlePushNotification(Intent intent) {
        // An intent without a "type" extra reads as -1.
        int type = intent.getIntExtra("type", -1);

        if(type == Config.PUSH_TYPE_PRODUCT) {

            Product product = (Product) intent.getSerializableExtra("message");
            String groupId  = intent.getStringExtra("group_id");
            boolean editedNotes = intent.getBooleanExtra("edited_notes", false);
            boolean editedPrice = intent.getBooleanExtra("edited_price", false);
            // If neither notes nor price changed, the push is treated as a group-level product
            // change and only shown as a toast. Otherwise the lists are patched in place.
            boolean edited = (editedNotes || editedPrice);

            // Both the serialized product and a group id must be present, or the product push is
            // dropped.
            if(product != null && groupId != null) {

                String userName = intent.getStringExtra("user_name");
                String timestamp = intent.getStringExtra("edited_at");

                if(!edited) { // group update

                    String title = intent.getStringExtra("group_name");
                    String message;
                    // Any deleted-at value other than the text "null" counts as a deletion.
                    // Otherwise, state "buy" selects the buy message and any other state selects
                    // the bought message.
                    if (!product.getDeletedAt().equals("null")) { // product has been deleted
                        message = getString(R.string.notification_deleted, userName, product.getName());

                    } else if (product.getState().equals("buy")) { // product has been added
                        message = getString(R.string.notification_buy, userName, product.getName());
                    } else {
                        message = getString(R.string.notification_bought, userName, product.getName());
                    }
                    // The notification's title is the group name, and "created_at" is formatted by
                    // Timestamp before display.
                    MainApplication.getInstance().showToast(title, message, Timestamp.getTimeStamp(intent.getStringExtra("created_at")), intent);

                } else { // notes or price updates
                    String userId = intent.getStringExtra("user_id");

                    if(editedNotes) {
                        String notesText = intent.getStringExtra("notes");

                        Notes notes;
                        boolean updated = false;
                        // The search starts at 1 so that row 0, the current user's edit row, is
                        // never matched or removed by a push.
                        for (int i = 1; i < notesArrayList.size(); i++) {
                            notes = notesArrayList.get(i);
                            if (notes.getUserId().equals(userId)) {
                                // Empty text means that user cleared their notes, so their row is
                                // removed. Otherwise the row is updated in place and flagged as
                                // updated.
                                if(notesText.equals("")) {
                                    notesArrayList.remove(i);
                                } else {
                                    notes.setUserName(userName);
                                    notes.setText(notesText);
                                    notes.setEditedAt(timestamp);
                                    notes.setUpdated(true);
                                    notesArrayList.set(i, notes);
                                }
                                mAdapterNotes.notifyDataSetChanged();
                                updated = true;
                                break;
                            }
                        }

                        // A user with no existing row gets a new one at index 1, just below the
                        // edit row. If the list is still empty because the fetch has not returned,
                        // the new row goes in at index 0 instead.
                        if (!updated) {

                            // either its created or updated, appending one at 1th position
                            // element at 0 is to add new entry (at 0 while the list isn't loaded)
                            notes = new Notes(productId, userId, userName, notesText, timestamp);
                            notes.setUpdated(true);
                            notesArrayList.add(Math.min(1, notesArrayList.size()), notes);
                            mAdapterNotes.notifyDataSetChanged();
                        }

                    } else if (editedPrice) {

                        String shop = intent.getStringExtra("shop");
                        String price = intent.getStringExtra("price");

                        // posRemoved stays 0 when nothing matches. It then means "no previous
                        // entry", which selects the default insert position below.
                        int posRemoved = 0;

                        Price oldPriceObj;
                        // removing the previous prices of this user for this shop
                        int i = 0;
                        // This loop removes every entry of this user for this shop. After a
                        // removal it continues without incrementing i, because the next element
                        // has moved into slot i.
                        while (i < pricesArrayList.size()) {
                            oldPriceObj = pricesArrayList.get(i);

                            if (oldPriceObj.getUserId().equals(userId) && oldPriceObj.getShop().equals(shop)) {
                                pricesArrayList.remove(i);
                                posRemoved = i;
                                continue;
                            }
                            i++;
                        }

                        // either its created or updated, inserted at the removed position or at 1
                        // element at 0 is to add new entry (at 0 while the list isn't loaded)
                        Price priceObj = new Price(productId, shop, Double.parseDouble(price), userName,
                                userId, timestamp);
                        priceObj.setUpdated(true);

                        // With [blank, u1/shopA, u2/shopB] and a push for u2 at shopB, index 2 is
                        // removed and the new price goes back at 2. With no match, the price goes
                        // at index 1, or at 0 if the list is empty. The "price" extra must parse
                        // as a double.
                        pricesArrayList.add((posRemoved == 0 ? Math.min(1, pricesArrayList.size()) : posRemoved), priceObj);
                        mAdapterPrices.notifyDataSetChanged();
                    }
                }
            }

        } else if(type == Config.PUSH_TYPE_MESSAGE) { // message

            // Chat messages in the same group are not listed here, so they only produce a toast
            // built as "userName: text".
            Message message = (Message) intent.getSerializableExtra("message");
            String groupId = intent.getStringExtra("group_id");
            String groupName = intent.getStringExtra("group_name");
            String userName = intent.getStringExtra("user_name");

            if(message != null && groupId != null) {
                String messageText = userName + ": " + message.getText();
                String timestamp = Timestamp.getTimeStamp(intent.getStringExtra("created_at"));

                MainApplication.getInstance().showToast(groupName, messageText, timestamp, intent);
            }

        } else if(type == Config.PUSH_TYPE_PARTICIPANT) {

            String action = intent.getStringExtra("action");
            String groupName = intent.getStringExtra("group_name");
            String userName = intent.getStringExtra("user_name");

            // A "delete" action shows a plain toast. Any other action is treated as an add, shown
            // with the app's toast helper using the user name as title.
            if(action.equals("delete")) {
                Toast.makeText(getApplicationContext(), getString(R.string.participant_notification_delete,
                        userName, groupName), Toast.LENGTH_LONG).show();
            } else {
                String message = getString(R.string.participant_toast_add, groupName);
                String timestamp = Timestamp.getTimeStamp(intent.getStringExtra("created_at"));

                MainApplication.getInstance().showToast(userName, message, timestamp, intent);
            }
        }
    }

    /**
     * Edit results return their values as string extras. Both price values are parsed with
     * Double.valueOf, so each must be a numeric string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == EDIT_NOTES_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                String text = data.getStringExtra("text");
                updateNotes(text);
            }
        } else if (requestCode == EDIT_PRICE_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                String oldShop = data.getStringExtra("oldShop");
                double oldPrice = Double.valueOf(data.getStringExtra("oldPrice"));
                String shop = data.getStringExtra("shop");
                double price = Double.valueOf(data.getStringExtra("price"));
                updatePrice(oldShop, oldPrice, shop, price);
            }
        }
    }

    /**
     * Posts the current user's notes text and, on success, rewrites row 0 of the notes list. It
     * relies on row 0 existing, which a completed fetch guarantees.
     */
    public void updateNotes(final String notes) {
        String endPoint = EndPoints.GROUP_PRODUCT_NOTES_UPDATE;
        Log.e(TAG, "endpoint: " + endPoint);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);

                if (isFinishing()) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);

                    // check for error
                    if (!obj.getBoolean("error")) {

                        // The returned product object supplies the server's "edited_at" for the
                        // saved notes.
                        JSONObject productObj = obj.getJSONObject("product");

                        // either its created or updated, updating at 0th position
                        // notes always exists for current user at position 0
                        Notes newNotes = notesArrayList.get(0);
                        // Row 0 is the current user's row, either real or blank, so it is updated
                        // rather than inserted. The updated flag is set for the adapter.
                        newNotes.setUpdated(true);
                        // Clearing notes also clears the shown user name and edit time, which
                        // returns row 0 to the blank form a fetch would build.
                        if(notes.equals("")) { // empty notes
                            newNotes.setUserName("");
                            newNotes.setEditedAt("");
                        } else {
                            newNotes.setEditedAt(productObj.getString("edited_at"));
                            newNotes.setUserName(MainApplication.getInstance().getPrefManager().getUser().getName());
                        }
                        newNotes.setText(notes);
                        notesArrayList.set(0, newNotes);
                        mAdapterNotes.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(EditProductActivity.this)
                            .setMessage(getString(R.string.no_internet))
                            .setTitle(getString(R.string.action_update_notes))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.retry),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry resends the same text through a new request.
                                            // Cancel just dismisses the dialog and leaves the list
                                            // unchanged.
                                            updateNotes(notes);
                                        }
                                    })
                            .setNegativeButton(getString(android.R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {}
                                    })
                            .show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to notes update endpoint
                Map<String, String> params = new HashMap<String, String>();
                params.put("group_id", groupId);
                params.put("product_id", productId);
                params.put("user_id", MainApplication.getInstance().getPrefManager().getUser().getId());
                // A null or empty text is sent as "(void)". The local row still receives the raw
                // text, so an empty value clears it.
                params.put("notes", notes == null || notes.equals("") ? "(void)" : notes);
                Log.e(TAG, "Params: " + params.toString());
                return params;
            }
        };

        int socketTimeout = 0;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        MainApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Saves the current user's price for a product. The old shop and value identify the entry
     * being replaced, and an empty new shop means the old entry is only removed.
     */
    public void updatePrice(final String oldShop, final double oldValue, final String shop, final double value) {
        String endPoint = EndPoints.GROUP_PRODUCT_PRICE_UPDATE;
        Log.e(TAG, "endpoint: " + endPoint);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);

                if (isFinishing()) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);

                    // check for error
                    if (!obj.getBoolean("error")) {

                        JSONObject productObj = obj.getJSONObject("product");
                        Price priceObj;

                        // posRemoved records where the last matching row was taken out, so an
                        // edited price keeps its place in the list. It stays 0 if nothing was
                        // removed.
                        int posRemoved = 0;

                        // removing the old price of the current user
                        if(oldShop != null && !oldShop.equals("") && oldValue != 0) {
                            // The old entry is looked up only when a previous shop is given and
                            // the old value is non-zero. A brand-new price skips this step.
                            int i = 0;
                            while (i < pricesArrayList.size()) {
                                priceObj = pricesArrayList.get(i);

                                if (priceObj.getUserId().equals(MainApplication.getInstance().getPrefManager().getUser().getId())
                                        && priceObj.getShop().equals(oldShop)) {
                                    pricesArrayList.remove(i);
                                    posRemoved = i;
                                    continue;
                                }
                                i++;
                            }
                        }

                        // Any existing row for the new shop is removed too, so a user never ends
                        // up with two rows for the same shop.
                        if(!shop.equals("")) {
                            int i = 0;
                            while (i < pricesArrayList.size()) {
                                priceObj = pricesArrayList.get(i);

                                if (priceObj.getUserId().equals(MainApplication.getInstance().getPrefManager().getUser().getId())
                                        && priceObj.getShop().equals(shop)) {
                                    pricesArrayList.remove(i);
                                    posRemoved = i;
                                    continue;
                                }
                                i++;
                            }

                            // either its created or updated, inserted at the removed position or at 1
                            // element at 0 is the option to add a new price
                            String timestamp = productObj.getString("edited_at");
                            priceObj = new Price(productId, shop, value, MainApplication.getInstance().getPrefManager().getUser().getName(),
                                    MainApplication.getInstance().getPrefManager().getUser().getId(), timestamp);
                            priceObj.setUpdated(true);

                            // Without a removal the price goes to index 1, directly below the
                            // blank row at 0. This requires that row to be present. For example,
                            // editing the row at index 3 puts the new price back at 3.
                            pricesArrayList.add((posRemoved == 0 ? 1 : posRemoved), priceObj);
                        }

                        mAdapterPrices.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(EditProductActivity.this)
                            .setMessage(getString(R.string.no_internet))
                            .setTitle(getString(R.string.action_update_price))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.retry),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry resends the same four values, so the old-entry
                                            // lookup and removal are repeated when the response
                                            // arrives.
                                            updatePrice(oldShop, oldValue, shop, value);
                                        }
                                    })
                            .setNegativeButton(getString(android.R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {}
                                    })
                            .show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to price update endpoint
                Map<String, String> params = new HashMap<String, String>();
                params.put("group_id", groupId);
                params.put("product_id", productId);
                params.put("user_id", MainApplication.getInstance().getPrefManager().getUser().getId());
                // The old shop and old price are sent with the new ones so the server can find the
                // entry being replaced.
                params.put("old_shop", oldShop);
                params.put("old_price", String.valueOf(oldValue));
                params.put("shop", shop);
                params.put("price", String.valueOf(value));
                Log.e(TAG, "Params: " + params.toString());
                return params;
            }
        };

        int socketTimeout = 0;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // The request is queued like the others, and the list changes wait for a successful
        // response.
        MainApplication.getInstance().addToRequestQueue(strReq);
    }
}
