/*
 * Checks how the app handles pushes. Each test logs in a user, builds the message bundle that GCM
 * delivers and passes it straight to the receiver service. It then asserts what follows: toasts on
 * open screens, rows on the product screen, a reloaded groups list, notifications in the tray, and
 * starts of the topic service. Payloads are built from small JSON fragments around one group "1"
 * (Home), product "4" (Coffee) and one group "2" (Office). Some tests need the app's server to be
 * reachable, and `TestUtil.offline` turns that off for a while.
 */
package com.brisavel.sharelist.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.TestUtil;
import com.brisavel.sharelist.activity.EditPriceActivity;
import com.brisavel.sharelist.activity.EditProductActivity;
import com.brisavel.sharelist.activity.EditTextActivity;
import com.brisavel.sharelist.activity.GroupsActivity;
import com.brisavel.sharelist.activity.GroupsActivityTest;
import com.brisavel.sharelist.activity.SettingsActivity;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.EndPoints;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.model.User;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GcmPushReceiverTest {

    /**
     * WHEN is the timestamp as the server sends it, and SHOWN is how the app is expected to
     * display it: "2020-01-02 10:30:00" appears as "02 Jan, 10:30".
     */
    private static final String WHEN = "2020-01-02 10:30:00", SHOWN = "02 Jan, 10:30";

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Before
    public void forgetReceiversOfScreensLeftOpenByOtherTests() {
        // Clearing the static singleton makes the next getInstance build a fresh manager. Without
        // this, receivers registered by screens that earlier tests never destroyed would still see
        // these pushes and add toasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * The stored user's id decides which pushes count as the user's own: a payload whose user_id
     * matches it gives no notice.
     */
    private static void login(String id) {
        MainApplication.getInstance().getPrefManager().storeUser(new User(id, "User " + id, "user" + id + "@gmail.com"));
    }

    // as the GCM host hands a downstream message to the service
    private static void push(String flag, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Shopping List");
        bundle.putString("is_background", "false");
        bundle.putString("flag", flag);
        bundle.putString("data", data);
        // A new service is built and created for every push, so no state carries over between
        // pushes inside the service instance.
        Robolectric.buildService(GcmPushReceiver.class).create().get().onMessageReceived("/topics/topic_1", bundle);
        // Idling the main looper runs the work the receiver posted (toasts, broadcasts,
        // notifications) before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String user(String id) {
        return "user:{user_id:'" + id + "',email:'user" + id + "@gmail.com',name:'User " + id + "'}";
    }

    private static String product(String id, String state, String deletedAt, String edits) {
        // The edits text goes straight before the user fragment, so a non-empty one must end with
        // a comma, as the callers' "notes:'x'," does. deletedAt is inserted unquoted: pass "null"
        // or an already quoted timestamp.
        return "{group_id:'1'," + edits + user(id) + ",product:{product_id:'4',name:'Coffee',state:'" + state
                + "',created_at:'" + WHEN + "',edited_at:'" + WHEN + "',has_notes:'1',has_prices:'1',deleted_at:"
                + deletedAt + ",group_name:'Home',total:4,buy:2,role:'member'}}";
    }

    private static String chat(String id) {
        return "{group_id:'1'," + user(id) + ",message:{message_id:'1',text:'hello',created_at:'" + WHEN
                + "',group_name:'Home',role:'member'}}";
    }

    private static String participant(String id, String action) {
        return "{group_id:'2',group_name:'Office',created_at:'" + WHEN + "',action:'" + action
                + "',role:'member',total:2,buy:1,unread:0,admin:'4'," + user(id) + "}";
    }

    private void assertStarted(String key) {
        // Takes one entry off the started-services queue, so each call checks exactly one start,
        // in order.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(key, started.getStringExtra(GcmIntentService.KEY));
        // Participant payloads are for group "2", so the subscribe and unsubscribe starts are
        // expected for topic_2.
        assertEquals("topic_2", started.getStringExtra(GcmIntentService.TOPIC));
    }

    private void background() {
        RunningAppProcessInfo other = new RunningAppProcessInfo("other.app", 1, new String[]{"other.app"});
        RunningAppProcessInfo own = new RunningAppProcessInfo(app.getPackageName(), 2, new String[]{app.getPackageName()});
        // With the app's own process at background importance, the tests expect pushes in the tray
        // instead of toasts. The other process is listed too, so the own entry is not the only
        // one.
        own.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(other, own));
    }

    private String tray() {
        Notification notification = shadowOf(manager).getNotification(Config.NOTIFICATION_ID);
        // Gives null when nothing has been posted under the regular id, so callers can assert that
        // a push was dropped.
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    /**
     * Walks the view tree depth first and joins every TextView's text, each followed by "|". A row
     * reading "ring me" over "User 2, 02 Jan, 10:30" yields "ring me|User 2, 02 Jan, 10:30|".
     * Other leaf views add "".
     */
    private static String texts(View view) {
        if (view instanceof ViewGroup) {
            String texts = "";
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts += texts(((ViewGroup) view).getChildAt(i));
            }
            return texts;
        }
        return view instanceof TextView ? ((TextView) view).getText() + "|" : "";
    }

    // each case (flag, data, notice or null, key of the started topic service) on each open screen
    private void assertNotices(String[][] cases) throws Exception {
        login("1");
        Intent intent = new Intent().putExtra("group_id", "1").putExtra("product_id", "4");
        for (Class<?> screen : Arrays.asList(SettingsActivity.class, EditTextActivity.class, EditPriceActivity.class, EditProductActivity.class)) {
            // The raw Class cast lets one loop build every screen type. The extras point the
            // product screens at Home's Coffee.
            ActivityController<?> controller = Robolectric.buildActivity((Class) screen, intent).setup();
            waitLoaded((Activity) controller.get());
            for (String[] c : cases) {
                // Resetting per case makes the comparison see only this push's toast, not one left
                // over from the previous case or screen.
                ShadowToast.reset();
                push(c[0], c[1]);
                assertEquals(screen.getSimpleName(), c[2], ShadowToast.getTextOfLatestToast());
                if (c.length > 3) {
                    assertStarted(c[3]);
                }
            }
            // Pausing takes the screen out of the front before the next one opens, so only one
            // screen is active while a push arrives.
            controller.pause();
        }
        // Every expected start was taken off the queue by assertStarted, so any leftover here is a
        // start that a case without a fourth element did not expect.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    // the product screen's rows come from the server
    private static void waitLoaded(Activity activity) throws Exception {
        RecyclerView prices = activity.findViewById(R.id.recycler_view_prices);
        // Screens without a price list pass at once. The product screen waits until its adapter
        // holds at least one row from the server.
        TestUtil.waitFor(() -> prices == null || prices.getAdapter().getItemCount() > 0);
    }

    @Test
    public void openScreensShowNotices() throws Exception {
        // An added participant gets three lines (actor, message, time), while a removal is one
        // line with no group line or time.
        assertNotices(new String[][]{
                {"1", product("2", "buy", "null", ""), "Home\nUser 2 added Coffee to buy\n" + SHOWN},
                {"4", chat("2"), "Home\nUser 2: hello\n" + SHOWN},
                {"3", participant("2", "add"), "User 2\nYou were added to Office\n" + SHOWN, GcmIntentService.SUBSCRIBE},
                {"3", participant("2", "delete"), "User 2 removed you from Office", GcmIntentService.UNSUBSCRIBE},
        });
    }

    @Test
    public void noticesFollowDeletedAndStateAndSkipOwnEditedAndFlaglessPushes() throws Exception {
        // A non-null deleted_at turns the wording into "deleted" even though the state is bought.
        // Pushes that carry edits, the user's own pushes and a missing flag give no toast. The
        // user's own addition to Office still starts the subscribe service.
        assertNotices(new String[][]{
                {"1", product("2", "bought", "null", ""), "Home\nUser 2 bought Coffee\n" + SHOWN},
                {"1", product("2", "bought", "'" + WHEN + "'", ""), "Home\nUser 2 deleted Coffee\n" + SHOWN},
                {"1", product("2", "buy", "null", "edited_notes:true,notes:'x',"), null},
                {"1", product("1", "buy", "null", ""), null},
                {"4", chat("1"), null},
                {"3", participant("1", "add"), null, GcmIntentService.SUBSCRIBE},
                {null, product("2", "buy", "null", ""), null},
        });
    }

    @Test
    public void productScreenPutsOthersEditsInRows() throws Exception {
        login("1");
        Intent intent = new Intent().putExtra("group_id", "1").putExtra("product_id", "4");
        // edits may come before the screen's own rows (here its fetch fails)
        TestUtil.offline(true);
        try {
            EditProductActivity early = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
            push("1", product("2", "buy", "null", "edited_notes:true,notes:'early',"));
            push("1", product("3", "buy", "null", "edited_price:true,old_price:'0',price:'1',old_shop:'',shop:'Early',"));
            // Idling for one second also runs work posted with a delay, not just what is due now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            String rows = texts(early.getWindow().getDecorView());
            // Each edited row shows the new value, then the editor's name and a comma before the
            // time.
            assertTrue(rows, rows.contains("early|User 2, ") && rows.contains("Early|User 3, "));
        } finally {
            TestUtil.offline(false);
        }
        // The second screen loads normally with the server back, and the pushed edits must then
        // merge with the fetched rows.
        EditProductActivity activity = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
        waitLoaded(activity);

        push("1", product("2", "buy", "null", "edited_notes:true,notes:'ring me',"));
        push("1", product("3", "buy", "null", "edited_price:true,old_price:'0',price:'2.5',old_shop:'',shop:'Kiosk',"));
        // own edits are already on the screen: the push of both is dropped
        push("1", product("1", "buy", "null", "edited_notes:true,notes:'mine',edited_price:true,old_price:'0',price:'3',old_shop:'',shop:'Mine',"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String rows = texts(activity.getWindow().getDecorView());
        // The price '2.5' is expected as "2.50", after the shop and time in that row's text.
        assertTrue(rows, rows.contains("ring me|User 2, " + SHOWN) && rows.contains("Kiosk|User 3, " + SHOWN + "|2.50"));
        assertFalse(rows, rows.contains("mine") || rows.contains("Mine"));
        // Edits from other users show up in the rows only; none of these pushes raised a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void openLauncherShowsNoticesAndReloadsWhatItShows() throws Exception {
        // The nanoTime suffix makes a new account on the server each run, so after the first add
        // it belongs to exactly one group.
        String email = "eve." + System.nanoTime() + "@gmail.com";
        // The login endpoint's reply holds the new user's server id, which is then stored as the
        // logged-in user.
        JSONObject eve = new JSONObject(TestUtil.post(EndPoints.USER_LOGIN, "name=Eve&email=" + email)).getJSONObject("user");
        MainApplication.getInstance().getPrefManager().storeUser(new User(eve.getString("user_id"), "Eve", email));
        TestUtil.post(EndPoints.GROUP_USER_ADD, "group_id=1&email=" + email);
        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        // The list counts only after the screen reports init and the list is visible; before then
        // getCount may not reflect the server.
        TestUtil.waitFor(() -> activity.isInit && activity.findViewById(R.id.list_groups).getVisibility() == View.VISIBLE);
        ListView groups = activity.findViewById(R.id.list_groups);
        assertEquals(1, groups.getCount());

        // added to Office on the server, then its push
        TestUtil.post(EndPoints.GROUP_USER_ADD, "group_id=2&email=" + email);
        push("3", participant("2", "add"));
        assertEquals("User 2\nYou were added to Office\n" + SHOWN, ShadowToast.getTextOfLatestToast());
        TestUtil.waitFor(() -> groups.getCount() == 2);

        // Coffee bought on the server while Home's products are shown, then its push
        String coffee = "group_id=1&product_id=4&user_id=2&state=";
        TestUtil.post(EndPoints.GROUP_PRODUCT, coffee + "buy");
        // Opens the group at position 0, whose products the waits below read through
        // GroupsActivityTest.rows.
        groups.performItemClick(null, 0, 0);
        // Coffee set back to buy makes the Buy header read 3 before the bought push moves it.
        TestUtil.waitFor(() -> GroupsActivityTest.rows(activity).contains("Buy (3)"));
        TestUtil.post(EndPoints.GROUP_PRODUCT, coffee + "bought");
        push("1", product("2", "bought", "null", ""));
        assertEquals("Home\nUser 2 bought Coffee\n" + SHOWN, ShadowToast.getTextOfLatestToast());
        TestUtil.waitFor(() -> GroupsActivityTest.rows(activity).contains("Bought (2)"));
        // After the push Coffee has moved: Buy drops from 3 to 2 (Apples, Milk) and Bought reads 2
        // (Bread, Coffee).
        assertEquals("[Buy (2), Apples, Milk, Bought (2), Bread, Coffee]", GroupsActivityTest.rows(activity).toString());
    }

    @Test
    public void backgroundPushesGoToTray() throws Exception {
        login("1");
        background();
        push("1", product("2", "bought", "null", ""));
        Notification notification = shadowOf(manager).getNotification(Config.NOTIFICATION_ID);
        assertEquals("Shopping List", shadowOf(notification).getContentTitle());
        // The tray text leaves out the group line and the time that the toast shows; the title
        // comes from the bundle's "title".
        assertEquals("User 2 bought Coffee", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GroupsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("group_id"));
        push("4", chat("2"));
        // Chat and participant pushes reuse NOTIFICATION_ID, so each one replaces the previous
        // notification's text.
        assertEquals("User 2: hello", tray());
        push("3", participant("2", "add"));
        assertEquals("User 2", tray());
        // The participant notification's tap carries group "2", the group it is about, not the
        // product group.
        assertEquals("2", shadowOf(shadowOf(manager).getNotification(Config.NOTIFICATION_ID).contentIntent).getSavedIntent().getStringExtra("group_id"));

        // a user push with a picture: big when it can be fetched, text only when not
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free loopback port, which the payload reads back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Serves the same 8x8 PNG for any path, with its exact length as the content length.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String userPush = "{image:'http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort()
                + "/a.png',message:{message_id:'1',message:'Milk',state:'buy',created_at:'" + WHEN + "',deleted_at:null}," + user("2") + "}";
        try {
            push("2", userPush);
            // A push with a picture that can be fetched posts under the separate big-image id.
            Notification big = shadowOf(manager).getNotification(Config.NOTIFICATION_ID_BIG_IMAGE);
            assertEquals("User 2 added Milk to buy", shadowOf(big).getContentText());
            assertTrue(shadowOf(big).getBigPicture() != null);
            // a later notification leaves the picture's tap in place: each opens its own screen
            push("1", product("2", "bought", "null", ""));
            // The big picture's tap opens a screen with no group_id, while the later product
            // notification's tap carries group "1". Both are still present, because the two use
            // different ids.
            big.contentIntent.send();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("group_id"));
            shadowOf(manager).getNotification(Config.NOTIFICATION_ID).contentIntent.send();
            assertEquals("1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("group_id"));
            // Offline, the picture cannot be fetched, so the same push falls back to a text-only
            // notification under the regular id.
            TestUtil.offline(true);
            manager.cancelAll();
            push("2", userPush);
            assertEquals("User 2 added Milk to buy", tray());
        } finally {
            // Restored in finally so a failed assertion does not leave later tests offline or the
            // port bound.
            TestUtil.offline(false);
            server.stop(0);
        }

        // each screen empties the tray when it comes forward
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void trayFollowsDeletedAndStateAndSkipsOwnEditedAndUserlessPushes() {
        // No user is logged in yet, so these pushes must post nothing and start no service.
        background();
        push("1", product("2", "buy", "null", ""));
        push("3", participant("2", "add"));
        assertNull(tray());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        login("1");
        push("1", product("1", "buy", "null", ""));
        push("4", chat("1"));
        // A push from another user that carries edits stays out of the tray, as does one from the
        // user that mixes both edit kinds.
        push("1", product("2", "buy", "null", "edited_price:true,old_price:'0',price:'1',old_shop:'',shop:'A',"));
        push("1", product("1", "buy", "null", "edited_notes:true,notes:'x',edited_price:true,old_price:'0',price:'1',old_shop:'',shop:'A',"));
        assertNull(tray());
        push("1", product("2", "buy", "null", ""));
        assertEquals("User 2 added Coffee to buy", tray());
        // Only deleted_at differs from the push before, and it changes the text from "added … to
        // buy" to "deleted".
        push("1", product("2", "buy", "'" + WHEN + "'", ""));
        assertEquals("User 2 deleted Coffee", tray());
    }
}
