/*
 * Treats cancelling the rate dialog as pressing Later: it runs RateLaterListener with the same
 * editor, so the stored launch count returns to zero.
 */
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

        new RateLaterListener(editor).onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }
}
