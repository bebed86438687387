/*
 * Runs GCM registration and topic work for the app on the IntentService worker thread, picking the
 * job from the KEY extra of each intent it receives. With SUBSCRIBE or UNSUBSCRIBE it reads the
 * TOPIC extra and joins or leaves "/topics/" plus that name, using an instance ID token fetched
 * again for that call. Any other KEY, or none, fetches a token and posts it with the stored user's
 * id to the user update endpoint. Registration results come back as local broadcasts named
 * REGISTRATION_COMPLETE or REGISTRATION_FAILED, so a caller must register a LocalBroadcastManager
 * receiver to see them. If no user is stored, nothing is posted and neither broadcast is sent, and
 * topic results are only logged.
 */
package com.brisavel.sharelist.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.EndPoints;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.model.User;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service created for gcm registration
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * Extra names and values that callers put on the intent, as GcmPushReceiver does when a
     * participant is added or removed. KEY holds SUBSCRIBE or UNSUBSCRIBE, and TOPIC holds the
     * bare topic name, for example "topic_42" for group id 42.
     */
    public static final String KEY = "key";
    public static final String TOPIC = "topic";
    public static final String SUBSCRIBE = "subscribe";
    public static final String UNSUBSCRIBE = "unsubscribe";

    public GcmIntentService() {
        // IntentService uses this name for its worker thread, and onHandleIntent runs there, one
        // intent at a time.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String key = intent.getStringExtra(KEY);

        // A missing KEY extra is switched on as "", so it reaches the default branch too.
        switch (key == null ? "" : key) {
            case SUBSCRIBE:
                // subscribe to a topic
                String topic = intent.getStringExtra(TOPIC);
                // The TOPIC extra is passed on unchanged, so if it is absent the topic path is
                // built with the text "null".
                subscribeToTopic(topic);
                break;
            case UNSUBSCRIBE:
                // unsubscribe from a topic
                String topic2 = intent.getStringExtra(TOPIC);
                unsubscribeFromTopic(topic2);
                break;
            default:
                // register GCM
                registerGCM();
                break;
        }
    }

    /**
     * Gets the instance ID token for the sender id in the gcm_defaultSenderId resource and passes
     * it to sendRegistrationToServer. getToken does blocking network I/O, which is allowed here
     * because this runs on the worker thread. Any exception, including a failed token fetch,
     * becomes a REGISTRATION_FAILED broadcast and does not escape the service.
     */
    private void registerGCM() {
        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            sendRegistrationToServer(token);
        }
        catch (Exception e) {
            Intent registrationComplete = new Intent(Config.REGISTRATION_FAILED);
            LocalBroadcastManager.getInstance(MainApplication.getInstance().getApplicationContext()).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Posts the token to EndPoints.USER_UPDATE as the form fields user_id and gcm_registration_id,
     * through the app's Volley queue. The request finishes asynchronously after this method
     * returns.
     */
    private void sendRegistrationToServer(final String token) {

        final User user = MainApplication.getInstance().getPrefManager().getUser();

        if (user != null)
        {
            String endPoint = EndPoints.USER_UPDATE;

            Log.e(TAG, "endpoint: " + endPoint);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    endPoint, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "response: " + response);

                    try {
                        // The reply must be a JSON object with a boolean "error" field. A value of
                        // false gives REGISTRATION_COMPLETE and true gives REGISTRATION_FAILED. A
                        // body that is not JSON, or that lacks the field, makes getBoolean or the
                        // constructor throw, and the catch below reports REGISTRATION_FAILED.
                        JSONObject obj = new JSONObject(response);

                        // check for error flag
                        if (obj.getBoolean("error") == false) {
                            Intent registrationComplete = new Intent(Config.REGISTRATION_COMPLETE);
                            LocalBroadcastManager.getInstance(MainApplication.getInstance().getApplicationContext()).sendBroadcast(registrationComplete);
                        } else {
                            // Error in gcm registration
                            Intent registrationComplete = new Intent(Config.REGISTRATION_FAILED);
                            LocalBroadcastManager.getInstance(MainApplication.getInstance().getApplicationContext()).sendBroadcast(registrationComplete);
                        }

                    }
                    catch (JSONException e) {
                        // Error in gcm registration
                        Intent registrationComplete = new Intent(Config.REGISTRATION_FAILED);
                        LocalBroadcastManager.getInstance(MainApplication.getInstance().getApplicationContext()).sendBroadcast(registrationComplete);
                    }
                }
            }, new Response.ErrorListener() {
                // Network failures and HTTP error statuses arrive here and are reported the same
                // way as a server-side error flag.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Error in gcm registration
                    Intent registrationComplete = new Intent(Config.REGISTRATION_FAILED);
                    LocalBroadcastManager.getInstance(MainApplication.getInstance().getApplicationContext()).sendBroadcast(registrationComplete);
                }
            }) {

                // Volley calls this when it builds the POST body, so user and token are read from
                // the captured final variables when the request is sent.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", user.getId());
                    params.put("gcm_registration_id", token);

                    // the registration token is not logged
                    Log.e(TAG, "params: user_id=" + user.getId());

                    return params;
                }

            };

            // Volley delivers onResponse and onErrorResponse on the main thread, which may be
            // after the service has already finished this intent.
            MainApplication.getInstance().addToRequestQueue(strReq);
        }

    }

    // Subscribe to a topic
    public static void subscribeToTopic(String topic) {
        // Static, so it can be called without a service instance. The token fetch and the
        // subscribe are blocking network calls, so it must run off the main thread, as it does
        // when onHandleIntent calls it. The token is requested with the same sender id and scope
        // as registerGCM, and the topic gets a "/topics/" prefix, so "topic_7" becomes
        // "/topics/topic_7".
        GcmPubSub pubSub = GcmPubSub.getInstance(MainApplication.getInstance().getApplicationContext());
        InstanceID instanceID = InstanceID.getInstance(MainApplication.getInstance().getApplicationContext());
        String token = null;
        try {
            token = instanceID.getToken(MainApplication.getInstance().getApplicationContext().getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            if (token != null) {
                // An IOException from getToken or subscribe is logged as a failed subscription.
                pubSub.subscribe(token, "/topics/" + topic, null);
                Log.e(TAG, "Subscribed to topic: " + topic);
            } else {
                Log.e(TAG, "error: gcm registration id is null");
            }
        } catch (IOException e) {
            Log.e(TAG, "error: failed to subscribe to topic: " + topic, e);
        }
    }

    // Unsubscribing from a topic
    public static void unsubscribeFromTopic(String topic) {
        // Uses the same token lookup and "/topics/" prefix as subscribeToTopic. A null token or an
        // IOException is only logged, so the caller gets no sign of failure.
        GcmPubSub pubSub = GcmPubSub.getInstance(MainApplication.getInstance().getApplicationContext());
        InstanceID instanceID = InstanceID.getInstance(MainApplication.getInstance().getApplicationContext());
        String token = null;
        try {
            token = instanceID.getToken(MainApplication.getInstance().getApplicationContext().getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            if (token != null) {
                pubSub.unsubscribe(token, "/topics/" + topic);
                Log.e(TAG, "Unsubscribed from topic: " + topic);
            } else {
                Log.e(TAG, "error: gcm registration id is null");
            }
        } catch (IOException e) {
            Log.e(TAG, "error: failed to unsubscribe from topic: " + topic, e);
        }
    }
}
