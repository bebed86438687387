package com.brisavel.frameworkapps;

import android.content.Context;

public class AppShare {
    /**
     * Return the address of the app's page on the store, for sharing it with others.
     * @param context The context of the app.
     * @return The store address of the app.
     */
    public static String getShareUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
