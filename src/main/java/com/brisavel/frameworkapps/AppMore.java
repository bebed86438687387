package com.brisavel.frameworkapps;

import android.app.AlertDialog;
import android.content.Context;

import com.frameworkapps.R;

/**
 * Provides users with a link to other apps.
 */
public class AppMore {
  /**
   * Tell users about other apps.
   * @param context The context where this method is executed.
   */
  public static void more(Context context) {
    // Shows an app list dialog with buttons to open Google Play or cancel; the key listener
    // receives the dialog's key presses.
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    alertDialog.setOnKeyListener(new MoreKeyListener());
    alertDialog.setTitle ( context.getString(R.string.moreTitle) );
    alertDialog.setMessage ( context.getString(R.string.moreMessage, "Northwind Studio") );
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.gotoGooglePlayOK), new MoreGooglePlayListener(context));
    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.gotoGooglePlayCancel), new MoreCancelListener());
    alertDialog.show();
  }
}
