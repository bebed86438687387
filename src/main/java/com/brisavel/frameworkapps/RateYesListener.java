package com.brisavel.frameworkapps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateYesListener implements android.content.DialogInterface.OnClickListener {

    final Context context;

    RateYesListener(Context context) {

        this.context = context;
    }

    /**
     * Opens this app's page on the store.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
