package com.brisavel.sharelist.app;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brisavel.sharelist.activity.GroupsActivity;
import com.brisavel.sharelist.helper.PreferenceManager;

/**
 * The application: holds the one Volley request queue and the preferences of the stored user.
 */
public class MainApplication extends Application {

    public static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Set only in onCreate, so getInstance returns null if called before the application object
     * has been created.
     */
    private static MainApplication mInstance;

    private RequestQueue mRequestQueue;
    private PreferenceManager pref;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MainApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use and then reused, so every caller shares one queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same tag, so all of them can be cancelled together by TAG.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public PreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new PreferenceManager(this);
        }
        return pref;
    }

    /**
     * The in-app notice for a push that arrives while a screen is open: title, text and time in
     * one toast. A toast can't be tapped, so the push's intent is not opened from here.
     */
    public void showToast(String title, String message, String timestamp, Intent intent) {
        Toast.makeText(getApplicationContext(), title + "\n" + message + "\n" + timestamp, Toast.LENGTH_LONG).show();
    }

    /**
     * Forgets the stored user and goes back to the groups screen, which then asks for a login.
     */
    public void logout() {
        getPrefManager().clear();
        Intent intent = new Intent(this, GroupsActivity.class);
        // NEW_TASK is required to start an activity from the application context. CLEAR_TASK drops
        // the logged-out user's screens from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
