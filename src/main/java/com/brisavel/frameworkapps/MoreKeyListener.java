package com.brisavel.frameworkapps;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MoreKeyListener implements DialogInterface.OnKeyListener {

    /**
     * Back closes the dialog.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (keyCode==KeyEvent.KEYCODE_BACK) {

            dialog.dismiss();
        }

        // Returning true consumes every key.
        return true;
    }
}
