package com.brisavel.frameworkapps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketGooglePlayListener implements android.content.DialogInterface.OnClickListener {

    final Context context;
    final String packageName;

    /**
     * packageName need not be this app's; the RateScreen and RateYes subclasses pass their own.
     */
    MarketGooglePlayListener(Context context, String packageName) {

        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Opens the given app's page on the store.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The market: scheme is meant for the store app, which opens the details page for
        // packageName.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
