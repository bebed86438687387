/*
 * Dialog click listener whose only action is dismissing the dialog; three other listeners inherit
 * it unchanged.
 */
package com.brisavel.frameworkapps;

import android.content.DialogInterface;

class MarketCancelListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Cancel only closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
