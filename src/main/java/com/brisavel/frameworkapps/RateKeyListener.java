/*
 * Back on the rate dialog runs the Later logic, resetting the stored launch count, and then
 * dismisses the dialog; other keys do nothing, yet every key is consumed.
 */
package com.brisavel.frameworkapps;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

class RateKeyListener implements DialogInterface.OnKeyListener {

    final SharedPreferences.Editor editor;

    RateKeyListener(SharedPreferences.Editor editor) {

        this.editor = editor;
    }

    /**
     * Back counts as Later and closes the dialog.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (keyCode==KeyEvent.KEYCODE_BACK) {

            // RateLaterListener ignores its button argument, so BUTTON_NEUTRAL only mirrors the
            // Later button.
            new RateLaterListener(editor).onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            dialog.dismiss();
        }

        // Returning true consumes every key.
        return true;
    }
}
