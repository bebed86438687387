package com.brisavel.frameworkapps;

import android.content.Context;

/**
 * Opens this app's page on the store.
 */
class RateScreenGooglePlayListener extends MarketGooglePlayListener {

    RateScreenGooglePlayListener(Context context) {

        // The package name is read once, when the listener is built.
        super(context, context.getPackageName());
    }
}
