package com.brisavel.frameworkapps;

import android.content.Context;

/**
 * Opens this app's page on the store.
 */
class RateYesListener extends MarketGooglePlayListener {

    RateYesListener(Context context) {

        // The package name is read once, when the listener is built.
        super(context, context.getPackageName());
    }
}
