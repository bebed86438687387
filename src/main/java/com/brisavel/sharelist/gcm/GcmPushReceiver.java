/*
 * Receives GCM downstream messages and turns each one into either an in-app local broadcast or a
 * tray notification. onMessageReceived reads title, is_background, flag and the JSON data string
 * from the bundle. It drops the message when there is no flag or no logged-in user, then
 * dispatches on the numeric flag to one of four handlers that match the Config.PUSH_TYPE_* values.
 * Each handler parses the data JSON into Product, Message or User objects. In the foreground it
 * sends a Config.PUSH_NOTIFICATION broadcast whose "type" extra tells receivers which extras to
 * read; in the background it mostly shows a NotificationUtils notification that opens
 * GroupsActivity. Participant pushes also start GcmIntentService to change the group topic
 * subscription.
 */
package com.brisavel.sharelist.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.brisavel.sharelist.activity.GroupsActivity;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.model.Message;
import com.brisavel.sharelist.model.Product;
import com.brisavel.sharelist.model.User;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmPushReceiver extends GcmListenerService {

    private static final String TAG = GcmPushReceiver.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String title = data.getString("title");
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or other
        // value counts as false. Every handler below does its work only when this value is false.
        Boolean isBackground = Boolean.valueOf(data.getString("is_background"));
        String flag = data.getString("flag");
        String dat = data.getString("data");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "title: " + title);
        Log.d(TAG, "isBackground: " + isBackground);
        Log.d(TAG, "flag: " + flag);
        Log.d(TAG, "data: " + dat);

        // Without a flag the push type is unknown, so the data is not parsed at all.
        if (flag == null)
            return;

        // The handlers compare sender ids with getUser().getId(), so this return keeps them from
        // running when no user is stored.
        if (MainApplication.getInstance().getPrefManager().getUser() == null) {
            // user is not logged in, skipping push notification
            Log.e(TAG, "user is not logged in, skipping push notification");
            return;
        }

        if (from.startsWith("/topics/")) {
            // message received from some topic, handled the same way
        }

        // A flag outside 1 to 4 matches no case, and the message is dropped without any log.
        switch (Integer.parseInt(flag)) {
            case Config.PUSH_TYPE_PRODUCT:
                // push notification belongs to a product
                processProductPush(title, isBackground, dat);
                break;
            case Config.PUSH_TYPE_USER:
                // push notification is specific to user
                processUserMessage(title, isBackground, dat);
                break;
            case Config.PUSH_TYPE_PARTICIPANT:
                // push notification belongs to a participant/admin
                processParticipantPush(title, isBackground, dat);
                break;
            case Config.PUSH_TYPE_MESSAGE:
                // push notification belongs to chat message
                processMessagePush(title, isBackground, dat);
                break;
        }
    }

    /**
     * Processing product push notification
     */
    private void processProductPush(String title, boolean isBackground, String dat) {
        // Handles a product change in a group. The data JSON carries group_id, optional
        // edited_notes and edited_price flags with their new values, a product object that also
        // holds group details, and the acting user. A JSONException anywhere, such as a missing
        // required field, ends the handler with nothing broadcast or shown.
        if (!isBackground) {

            try {
                JSONObject datObj = new JSONObject(dat);

                String groupId = datObj.getString("group_id");

                boolean editedNotes = false;
                // A missing flag counts as false. notes, and the price and shop fields below, are
                // read and required only when their flag is true; otherwise they stay empty
                // strings.
                if(datObj.has("edited_notes")) { // the node may be missing
                    editedNotes = datObj.getBoolean("edited_notes");
                }
                String notes = "";
                if (editedNotes) {
                    notes = datObj.getString("notes");
                }

                boolean editedPrice = false;
                if(datObj.has("edited_price")) { // the node may be missing
                    editedPrice = datObj.getBoolean("edited_price");
                }
                String oldPrice = "";
                String price = "";
                String oldShop = "";
                String shop = "";
                if (editedPrice) {
                    oldPrice = datObj.getString("old_price");
                    price = datObj.getString("price");
                    oldShop = datObj.getString("old_shop");
                    shop = datObj.getString("shop");
                }

                JSONObject mObj = datObj.getJSONObject("product");

                Product product = new Product(mObj.getString("product_id"), mObj.getString("name"), mObj.getString("state"), mObj.getString("created_at"), null);
                // has_notes and has_prices arrive as strings, and any value other than "0" counts
                // as true, so "1" and "2" both set the flag.
                product.setHasNotes(!mObj.getString("has_notes").equals("0"));
                product.setHasPrices(!mObj.getString("has_prices").equals("0"));
                product.setDeletedAt(mObj.getString("deleted_at"));

                // group details
                String groupName = mObj.getString("group_name");
                // Android's getInt also accepts numeric strings such as "3", but it throws for
                // non-numeric text, which drops the push.
                int total = mObj.getInt("total");
                int buy = mObj.getInt("buy");
                String role = mObj.getString("role");
                String createdAt = mObj.getString("created_at");
                String editedAt = "";
                // edited_at is read only for an edit and only when present, so otherwise it stays
                // empty.
                if ((editedNotes || editedPrice) && mObj.has("edited_at"))   // the node may be missing
                    editedAt = mObj.getString("edited_at");

                // skip the message if the message belongs to same user as
                // logged in user. Otherwise the same message will appear twice
                JSONObject uObj = datObj.getJSONObject("user");

                // The push goes on when the acting user is someone else, or when both edit flags
                // are true, even for the logged-in user's own action. Worked case: an own edit
                // with both flags true passes here. In the foreground the same-user check below
                // then returns, and in the background the edit check returns, so nothing is shown.
                if ((editedNotes && editedPrice) || !uObj.getString("user_id").equals(MainApplication
                        .getInstance().getPrefManager().getUser().getId())) {

                    User user = new User();
                    user.setId(uObj.getString("user_id"));
                    user.setEmail(uObj.getString("email"));
                    user.setName(uObj.getString("name"));
                    product.setUser(user);

                    // verifying whether the app is in background or foreground
                    if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {

                        // skip the message if the message belongs to same user as
                        // logged in user. Otherwise the same message will appear twice
                        if (uObj.getString("user_id").equals(MainApplication.getInstance().getPrefManager().getUser().getId())) {
                            Log.e(TAG, "Skipping the push product as it belongs to same user");
                            return;
                        }

                        // app is in foreground, broadcast the push message
                        Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);

                        // put in bundle message and flag
                        pushNotification.putExtra("type", Config.PUSH_TYPE_PRODUCT);
                        // Receivers read these extras by their exact keys. The model object goes
                        // under "message", and the previous price and shop use the camel-case keys
                        // oldPrice and oldShop. The notes key exists only when edited_notes is
                        // true, and the price and shop keys only when edited_price is true.
                        pushNotification.putExtra("message", product);
                        pushNotification.putExtra("group_id", groupId);
                        pushNotification.putExtra("group_name", groupName);
                        pushNotification.putExtra("created_at", createdAt);
                        if ((editedNotes || editedPrice))
                            pushNotification.putExtra("edited_at", editedAt);
                        pushNotification.putExtra("role", role);
                        pushNotification.putExtra("total", total);
                        pushNotification.putExtra("buy", buy);
                        pushNotification.putExtra("user_name", user.getName());
                        pushNotification.putExtra("edited_notes", editedNotes);
                        pushNotification.putExtra("edited_price", editedPrice);
                        pushNotification.putExtra("user_id", user.getId());
                        if (editedNotes) {
                            pushNotification.putExtra("notes", notes);
                        }
                        if (editedPrice) {
                            pushNotification.putExtra("oldPrice", oldPrice);
                            pushNotification.putExtra("price", price);
                            pushNotification.putExtra("oldShop", oldShop);
                            pushNotification.putExtra("shop", shop);
                        }

                        // broadcast the push message to change the UI
                        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                        // play notification sound
                        if (!uObj.getString("user_id").equals(MainApplication.getInstance()
                                .getPrefManager().getUser().getId())) {
                            NotificationUtils notificationUtils = new NotificationUtils();
                            notificationUtils.playNotificationSound();
                        }
                    } else {

                        // In the background, an edit of notes or price gives no tray notification;
                        // only pushes with neither edit flag set reach the tray.
                        if ((editedNotes || editedPrice))
                            return;

                        // app is in background. show the notification message in tray
                        Intent resultIntent = new Intent(getApplicationContext(), GroupsActivity.class);
                        resultIntent.putExtra("group_id", groupId);
                        resultIntent.putExtra("group_name", groupName);
                        resultIntent.putExtra("role", role);

                        // deleted_at counts as set only when it is non-null, non-empty and not the
                        // text "null", which is what getString yields for a JSON null.
                        boolean deleted = product.getDeletedAt() != null && !product.getDeletedAt().isEmpty() && !product.getDeletedAt().equals("null");

                        // The tray entry shows the acting user's name, the product name, state and
                        // creation time. Tapping it opens GroupsActivity with the group id, name
                        // and role.
                        showNotificationMessage(getApplicationContext(), title, user.getName(), product.getName(), product.getState(), product.getCreatedAt(), deleted, resultIntent);

                    }
                } else {
                    Log.e(TAG, "Skipping the push product as it belongs to same user");
                }
            } catch (JSONException e) {

            }
        }

    }

    /**
     * Processing chat group push notification
     */
    private void processMessagePush(String title, boolean isBackground, String dat) {

        // Handles a chat message in a group. The data JSON has group_id, a message object with its
        // text, timestamps and group details, and the sender. Unlike the product handler, the
        // same-user check allows no exception here, and a parse error is logged instead of dropped
        // without a trace.
        if (!isBackground) {

            try {
                JSONObject datObj = new JSONObject(dat);

                String groupId = datObj.getString("group_id");

                JSONObject mObj = datObj.getJSONObject("message");
                // The Message starts with a null user, and the sender is attached only after the
                // same-user check passes.
                Message message = new Message(mObj.getString("message_id"), mObj.getString("text"), mObj.getString("created_at"), null, Message.Type.MESSAGE);

                // group details
                String groupName = mObj.getString("group_name");
                String role = mObj.getString("role");
                String createdAt = mObj.getString("created_at");

                // skip the message if the message belongs to same user as
                // logged in user. Otherwise the same message will appear twice
                JSONObject uObj = datObj.getJSONObject("user");
                if (uObj.getString("user_id").equals(MainApplication.getInstance().getPrefManager().getUser().getId())) {
                    Log.e(TAG, "Skipping the push product as it belongs to same user");
                    return;
                }

                User user = new User();
                user.setId(uObj.getString("user_id"));
                user.setEmail(uObj.getString("email"));
                user.setName(uObj.getString("name"));

                message.setUser(user);

                // verifying whether the app is in background or foreground
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {

                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);

                    // put in bundle message and flag
                    pushNotification.putExtra("type", Config.PUSH_TYPE_MESSAGE);
                    // Product broadcasts also put their model under "message", so receivers must
                    // check "type" before casting it.
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("group_id", groupId);
                    pushNotification.putExtra("group_name", groupName);
                    pushNotification.putExtra("created_at", createdAt);
                    pushNotification.putExtra("role", role);
                    pushNotification.putExtra("user_name", user.getName());

                    // broadcast the push message to change the UI
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils();
                    notificationUtils.playNotificationSound();
                } else {
                    // app is in background. show the notification message in tray
                    Intent resultIntent = new Intent(getApplicationContext(), GroupsActivity.class);
                    // special intent for messaging notifications
                    resultIntent.putExtra("type", Config.PUSH_TYPE_MESSAGE);
                    resultIntent.putExtra("group_id", groupId);
                    resultIntent.putExtra("group_name", groupName);
                    resultIntent.putExtra("role", role);

                    // The literal "message" takes the place of a product state, and deleted is
                    // always false for chat.
                    showNotificationMessage(getApplicationContext(), title, user.getName(), message.getText(), "message", message.getCreatedAt(), false, resultIntent);

                }

            } catch (JSONException e) {
                Log.e(TAG, "json parsing error: " + e.getMessage());
            }
        }

    }

    /**
     * Processing user specific push notification
     */
    private void processUserMessage(String title, boolean isBackground, String dat) {

        // Handles a push aimed at the user. The message object is parsed into a Product, with
        // message_id as its id and message as its name. The data must contain an "image" field,
        // even an empty one, because getString throws when it is absent, and the catch then drops
        // the push with nothing logged.
        try {
            if (!isBackground) {

                JSONObject datObj = new JSONObject(dat);

                String imageUrl = datObj.getString("image");

                JSONObject mObj = datObj.getJSONObject("message");
                Product product = new Product(mObj.getString("message_id"), mObj.getString("message"), mObj.getString("state"), mObj.getString("created_at"), null);
                product.setDeletedAt(mObj.getString("deleted_at"));

                JSONObject uObj = datObj.getJSONObject("user");

                User user = new User();
                user.setId(uObj.getString("user_id"));
                user.setEmail(uObj.getString("email"));
                user.setName(uObj.getString("name"));

                product.setUser(user);

                // verifying whether the app is in background or foreground
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {

                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
                    pushNotification.putExtra("type", Config.PUSH_TYPE_USER);
                    // This broadcast carries only the type and the product, with no group extras.
                    pushNotification.putExtra("message", product);

                    // broadcast the push message to change the UI
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils();
                    notificationUtils.playNotificationSound();

                } else {

                    // app is in background. show the notification message in tray
                    Intent resultIntent = new Intent(getApplicationContext(), GroupsActivity.class);

                    boolean deleted = product.getDeletedAt() != null && !product.getDeletedAt().isEmpty() && !product.getDeletedAt().equals("null");

                    // check for push notification image attachment
                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationMessage(getApplicationContext(), title, user.getName(), product.getName(), product.getState(), product.getCreatedAt(), deleted, resultIntent);
                    } else {
                        // push notification contains image
                        // show it with the image
                        showNotificationMessageWithBigImage(getApplicationContext(), title, user.getName(), product.getName(), product.getState(), product.getCreatedAt(), deleted, resultIntent, imageUrl);
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Processing participant specific push notification
     */
    private void processParticipantPush(String title, boolean isBackground, String dat) {
        // Handles a participant change in a group. The data JSON carries the acting user, group
        // id, name and role, created_at, the counts total, buy and unread, admin and an action
        // string. All of these are required, and a missing one drops the push through the empty
        // catch.
        try {
            if (!isBackground) {
                JSONObject datObj = new JSONObject(dat);

                JSONObject uObj = datObj.getJSONObject("user");

                String groupId = datObj.getString("group_id");
                String groupName = datObj.getString("group_name");
                String createdAt = datObj.getString("created_at");
                String action = datObj.getString("action");
                String role = datObj.getString("role");

                int total = datObj.getInt("total");
                int buy = datObj.getInt("buy");
                int unread = datObj.getInt("unread");
                String admin = datObj.getString("admin");

                // Topic changes run before the same-user check, so they also apply when the
                // user_id in the data is the logged-in user's. The topic is "topic_" plus the
                // group id, for example "topic_15", and GcmIntentService adds the "/topics/"
                // prefix. An action other than "add" or "delete" changes no subscription.
                if (action.equals("delete")) {
                    // If the user is removed from the group
                    // unsubscribe from the topic
                    Intent intent = new Intent(this, GcmIntentService.class);
                    intent.putExtra(GcmIntentService.KEY, GcmIntentService.UNSUBSCRIBE);
                    intent.putExtra(GcmIntentService.TOPIC, "topic_" + groupId);
                    // startService moves the work to the intent service's worker thread, because
                    // subscribing makes blocking network calls.
                    startService(intent);
                } else if (action.equals("add")) {
                    // If the user is added to a new group
                    // subscribe to the topic
                    Intent intent = new Intent(this, GcmIntentService.class);
                    intent.putExtra(GcmIntentService.KEY, GcmIntentService.SUBSCRIBE);
                    intent.putExtra(GcmIntentService.TOPIC, "topic_" + groupId);
                    startService(intent);
                }

                // skip the message if the message belongs to same user as
                // logged in user. Otherwise the same message will appear twice
                if (uObj.getString("user_id").equals(MainApplication.getInstance().getPrefManager().getUser().getId())) {
                    Log.e(TAG, "Skipping the push message as it belongs to same user");
                    return;
                }

                User user = new User();
                user.setId(uObj.getString("user_id"));
                user.setEmail(uObj.getString("email"));
                user.setName(uObj.getString("name"));

                // verifying whether the app is in background or foreground
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {

                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);

                    // put in bundle message and flag
                    pushNotification.putExtra("type", Config.PUSH_TYPE_PARTICIPANT);
                    pushNotification.putExtra("action", action);
                    pushNotification.putExtra("group_id", groupId);
                    pushNotification.putExtra("group_name", groupName);
                    pushNotification.putExtra("user_name", user.getName());
                    pushNotification.putExtra("created_at", createdAt);
                    pushNotification.putExtra("role", role);
                    pushNotification.putExtra("total", total);
                    pushNotification.putExtra("buy", buy);
                    pushNotification.putExtra("unread", unread);
                    pushNotification.putExtra("admin", admin);

                    // broadcast the push message to change the UI
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils();
                    notificationUtils.playNotificationSound();
                } else {
                    // app is in background. show the notification message in tray
                    Intent resultIntent = new Intent(getApplicationContext(), GroupsActivity.class);
                    // special intent for messaging notifications
                    resultIntent.putExtra("type", Config.PUSH_TYPE_PARTICIPANT);
                    // The tray intent repeats every extra of the foreground broadcast under the
                    // same keys.
                    resultIntent.putExtra("action", action);
                    resultIntent.putExtra("group_id", groupId);
                    resultIntent.putExtra("group_name", groupName);
                    resultIntent.putExtra("user_name", user.getName());
                    resultIntent.putExtra("created_at", createdAt);
                    resultIntent.putExtra("role", role);
                    resultIntent.putExtra("total", total);
                    resultIntent.putExtra("buy", buy);
                    resultIntent.putExtra("unread", unread);
                    resultIntent.putExtra("admin", admin);

                    // No product text or state applies to a participant change, so both are passed
                    // as empty strings and deleted as false.
                    showNotificationMessage(getApplicationContext(), title, user.getName(), "", "", createdAt, false, resultIntent);

                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Showing notification with text only
     */
    public static void showNotificationMessage(Context context, String title, String userName, String message, String state, String timeStamp, boolean deleted, Intent intent) {
        // Public and static, so it can be called without a receiver instance. NEW_TASK with
        // CLEAR_TASK makes the opened activity start a fresh task, clearing any activities already
        // in that task. setFlags replaces any flags set on the intent before.
        NotificationUtils notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, userName, message, state, timeStamp, deleted, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String userName, String message, String state, String timeStamp, boolean deleted, Intent intent, String imageUrl) {
        // Uses the same flags as the text-only variant, and passes the image URL to the
        // NotificationUtils overload that takes one.
        NotificationUtils notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, userName, message, state, timeStamp, deleted, intent, imageUrl);
    }
}
