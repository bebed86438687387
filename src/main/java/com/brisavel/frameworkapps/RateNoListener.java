/*
 * Handles No on the rate dialog: the dontshowagain flag is written through the shared editor and
 * committed synchronously, so it is stored before onClick returns.
 */
package com.brisavel.frameworkapps;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RateNoListener implements android.content.DialogInterface.OnClickListener {

    final SharedPreferences.Editor editor;

    RateNoListener(SharedPreferences.Editor editor) {

        this.editor = editor;
    }

    /**
     * No: the rate dialog is never shown again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        editor.putBoolean("dontshowagain", true);
        editor.commit();
    }
}
