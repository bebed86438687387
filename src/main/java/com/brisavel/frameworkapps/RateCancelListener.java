package com.brisavel.frameworkapps;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RateCancelListener implements DialogInterface.OnCancelListener {

    final SharedPreferences.Editor editor;

    RateCancelListener(SharedPreferences.Editor editor) {

        this.editor = editor;
    }

    /**
     * Cancelling the dialog counts as Later.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        editor.putLong("launch_count", 0);
        editor.commit();
    }
}
