/*
 * Keeps the signed-in user's id, name and email, plus one "do not show again" flag per dialog, in
 * the "sharelist" SharedPreferences file. One editor is created in the constructor and reused by
 * every write, and each write commits at once. getUser treats a stored id as the sign that a user
 * exists, and clear removes every key, flags included.
 */
package com.brisavel.sharelist.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.brisavel.sharelist.model.User;

public class PreferenceManager {
    private String TAG = PreferenceManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "sharelist";

    // All Shared Preferences Keys
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";

    //Dialogs
    private static final String NOT_SHOW_AGAIN_LISTS = "not_show_again_lists";
    private static final String NOT_SHOW_AGAIN_NO_PRODUCTS = "not_show_again_no_products";
    private static final String NOT_SHOW_AGAIN_FIRST_PRODUCT = "not_show_again_first_product";
    private static final String NOT_SHOW_AGAIN_CHAT = "not_show_again_chat";
    private static final String NOT_SHOW_AGAIN_PARTICIPANTS = "not_show_again_participants";

    // Constructor
    public PreferenceManager(Context context) {
        this._context = context;
        // Mode 0 equals Context.MODE_PRIVATE, so the file is private to this app.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This single editor is shared by storeUser, clear and every flag setter for the object's
        // lifetime.
        editor = pref.edit();
    }

    public void storeUser(User user) {
        editor.putString(KEY_USER_ID, user.getId());
        editor.putString(KEY_USER_NAME, user.getName());
        editor.putString(KEY_USER_EMAIL, user.getEmail());
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    public User getUser() {
        User user = null;
        // With no stored id the result is null even if a name or email remains; with an id, name
        // and email may still come back null.
        if (pref.getString(KEY_USER_ID, null) != null) {
            String id, name, email;
            id = pref.getString(KEY_USER_ID, null);
            name = pref.getString(KEY_USER_NAME, null);
            email = pref.getString(KEY_USER_EMAIL, null);
            user = new User(id, name, email);
        }
        return user;
    }

    public void clear() {
        // Clearing also resets every dialog flag, not only the user fields.
        editor.clear();
        editor.commit();
    }

    //Dialogs

    public void storeNotShowAgainLists() {
        // The flag setters only ever write true; apart from clear, nothing here sets a flag back
        // to false.
        editor.putBoolean(NOT_SHOW_AGAIN_LISTS, true);
        editor.commit();
    }

    public boolean getNotShowAgainLists() {
        // The default of false means a dialog counts as not dismissed until its flag is stored.
        return pref.getBoolean(NOT_SHOW_AGAIN_LISTS, false);
    }

    public void storeNotShowAgainNoProducts() {
        editor.putBoolean(NOT_SHOW_AGAIN_NO_PRODUCTS, true);
        editor.commit();
    }

    public boolean getNotShowAgainNoProducts() {
        return pref.getBoolean(NOT_SHOW_AGAIN_NO_PRODUCTS, false);
    }

    public void storeNotShowAgainFirstProduct() {
        editor.putBoolean(NOT_SHOW_AGAIN_FIRST_PRODUCT, true);
        editor.commit();
    }

    public boolean getNotShowAgainFirstProduct() {
        return pref.getBoolean(NOT_SHOW_AGAIN_FIRST_PRODUCT, false);
    }

    public void storeNotShowAgainChat() {
        editor.putBoolean(NOT_SHOW_AGAIN_CHAT, true);
        editor.commit();
    }

    public boolean getNotShowAgainChat() {
        return pref.getBoolean(NOT_SHOW_AGAIN_CHAT, false);
    }

    public void storeNotShowAgainParticipants() {
        editor.putBoolean(NOT_SHOW_AGAIN_PARTICIPANTS, true);
        editor.commit();
    }

    public boolean getNotShowAgainParticipants() {
        return pref.getBoolean(NOT_SHOW_AGAIN_PARTICIPANTS, false);
    }
}
