package com.brisavel.frameworkapps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MoreGooglePlayListener implements android.content.DialogInterface.OnClickListener {

    // The maker's name on the store, as AppMore names it in the message.
    static final String DEVELOPER = "Northwind Studio";

    final Context context;

    MoreGooglePlayListener(Context context) {

        this.context = context;
    }

    /**
     * Opens the maker's list of apps on the store.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Uri.encode escapes the spaces in the name; the pub: query lists only apps of the
        // publisher with exactly that name.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(DEVELOPER))));
    }
}
