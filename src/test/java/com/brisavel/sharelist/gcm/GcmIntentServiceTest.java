/*
 * Robolectric tests for GcmIntentService. The service is started with a KEY extra and an optional
 * TOPIC extra. Each registration attempt is observed through the local broadcast it sends,
 * complete or failed. The token the server keeps for a user is read from a class outside the
 * Robolectric sandbox and compared with the token InstanceID gives here. Topic subscribe and
 * unsubscribe are checked through GcmPubSub.
 */
package com.brisavel.sharelist.gcm;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brisavel.sharelist.TestUtil;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.model.User;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void start(String key, String topic) {
        // KEY selects the action and TOPIC names the topic for subscribe and unsubscribe.
        Intent intent = new Intent().putExtra(GcmIntentService.KEY, key).putExtra(GcmIntentService.TOPIC, topic);
        // Flags 0 and start id 1; the service's work is then awaited through its side effects.
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
    }

    private String token() throws Exception {
        // The same call the service would use, so its token can be compared with the one the
        // server kept.
        return InstanceID.getInstance(app).getToken("", "", null);
    }

    // the token the server replacement (running outside the Robolectric sandbox) keeps for a user
    private static String serverToken(String userId) throws Exception {
        // The system class loader is used to reach the class loaded outside Robolectric's sandbox
        // loader; users is a static field whose string form parses as a JSON array.
        Field users = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getDeclaredField("users");
        users.setAccessible(true);
        JSONArray array = new JSONArray(String.valueOf(users.get(null)));
        for (int i = 0; i < array.length(); i++) {
            JSONObject user = array.getJSONObject(i);
            if (user.getString("user_id").equals(userId)) {
                // optString gives an empty string when the user has no token, and the loop's end
                // gives null when the user is unknown.
                return user.optString("gcm_registration_id");
            }
        }
        return null;
    }

    @Test
    public void registerSendsTokenWithUserIdAndBroadcastsResult() throws Exception {
        final List<String> results = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Config.REGISTRATION_COMPLETE);
        filter.addAction(Config.REGISTRATION_FAILED);
        // The receiver is registered before any start, so each of the three attempts adds exactly
        // one action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, filter);

        MainApplication.getInstance().getPrefManager().storeUser(new User("3", "Clara Diaz", "clara.diaz@gmail.com"));
        start("register", null);
        TestUtil.waitFor(() -> results.size() == 1);
        assertEquals(Config.REGISTRATION_COMPLETE, results.get(0));
        // The server now holds this device's token for user 3.
        assertEquals(token(), serverToken("3"));

        // the server answers error for a user it does not know; no key registers too
        MainApplication.getInstance().getPrefManager().storeUser(new User("99", "Nobody", "nobody@gmail.com"));
        start(null, null);
        TestUtil.waitFor(() -> results.size() == 2);
        assertEquals(Config.REGISTRATION_FAILED, results.get(1));

        // Offline, the send fails and a failure is broadcast; the finally block restores the
        // network for later tests.
        TestUtil.offline(true);
        try {
            start("register", null);
            TestUtil.waitFor(() -> results.size() == 3);
            assertEquals(Config.REGISTRATION_FAILED, results.get(2));
        } finally {
            TestUtil.offline(false);
        }
    }

    @Test
    public void subscribeAndUnsubscribeGoToTopics() throws Exception {
        final GcmPubSub pubSub = GcmPubSub.getInstance(app);
        start(GcmIntentService.SUBSCRIBE, "topic_7");
        // The topic is listed with the /topics/ prefix.
        TestUtil.waitFor(() -> pubSub.getTopics(token()).contains("/topics/topic_7"));
        start(GcmIntentService.UNSUBSCRIBE, "topic_7");
        // Unsubscribing removes the only topic, leaving the list empty.
        TestUtil.waitFor(() -> pubSub.getTopics(token()).isEmpty());
    }
}
