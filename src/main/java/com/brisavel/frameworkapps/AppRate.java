package com.brisavel.frameworkapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.frameworkapps.R;

public class AppRate {
  private static void showRateDialog(Context context, final SharedPreferences.Editor editor, String appName) {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    alertDialog.setOnKeyListener(new RateKeyListener(editor));
    alertDialog.setTitle(context.getString(R.string.rate, appName));
    alertDialog.setMessage(context.getString(R.string.rateText, appName));
    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.rateNo), new RateNoListener(editor));
    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.rateLater), new RateLaterListener(editor));
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.rateYes), new RateYesListener(context));
    alertDialog.setOnCancelListener(new RateCancelListener(editor));
    alertDialog.show();
  }

  /**
   * Presents the user with an alert dialog which asks then to rate the app when
   * the user has launched this app a certain number of times, and enough time has passed
   * since the app was first installed.
   * @param context The context where this method will be executed
   * @param appName The name of the app that should be shown on the alert dialog
   * @param daysUntilRate Number of days must pass before the user is asked to rate app
   * @param launchesUntilRate Number of times app must be launched before user is asked to rate app
   */
  public static void init(Context context, String appName, int daysUntilRate, int launchesUntilRate){
    // Launch data is kept in a preferences file named after the app, so each app name has its own
    // counters.
    SharedPreferences sharedPreferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);

    // If user specified to not see the dialog again, then don't bother checking how many times the app has launched.
    if (sharedPreferences.getBoolean("dontshowagain", false))
      return;

    SharedPreferences.Editor editor = sharedPreferences.edit();

    // Increment launch counter.
    long launchCount = sharedPreferences.getLong("launch_count", 0) + 1;
    editor.putLong("launch_count", launchCount);

    // Get date of first launch.
    Long dateFirstLaunch = sharedPreferences.getLong("date_firstlaunch", 0);
    // 0 means no first launch has been recorded yet, so this launch becomes the first.
    if (dateFirstLaunch == 0) {
      dateFirstLaunch = System.currentTimeMillis();
      editor.putLong("date_firstlaunch", dateFirstLaunch);
    }

    // Show dialog if app has been used a certain amount of times and it has been installed for a certain length of time.
    if (launchCount >= launchesUntilRate) {
      // The days are turned into milliseconds using a long; for example, 3 days is 259,200,000 ms.
      if (System.currentTimeMillis() >= dateFirstLaunch + (daysUntilRate * 24L * 60 * 60 * 1000)) {
        showRateDialog(context, editor, appName);
      }
    }

    // The counter and first-launch date are written here, after the dialog is shown; the dialog
    // listeners receive the same editor.
    editor.commit();
  }

  public static void market(Context context, String packageName){
    market(context, packageName, context.getString(R.string.marketTitle), context.getString(R.string.marketMessage));
  }

  public static void market(Context context, String packageName, String title, String message){
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    alertDialog.setOnKeyListener(new MarketKeyListener());
    alertDialog.setTitle ( title );
    alertDialog.setMessage ( message );
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.gotoGooglePlayOK), new MarketGooglePlayListener(context, packageName));
    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.gotoGooglePlayCancel), new MarketCancelListener());
    alertDialog.show();
  }

  public static void rate(Context context){
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    alertDialog.setOnKeyListener(new RateScreenKeyListener());
    alertDialog.setTitle ( context.getString(R.string.rateTitle) );
    alertDialog.setMessage ( context.getString(R.string.rateMessage) );
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.gotoGooglePlayOK), new RateScreenGooglePlayListener(context));
    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.gotoGooglePlayCancel), new RateScreenCancelListener());
    alertDialog.show();
  }
}
