/*
 * Fetches a per-package JSON config on a worker thread, then on the UI thread saves its ad and
 * update settings to shared preferences and compares the required version with the installed one.
 * An older install gets a dialog whose Back key, OK and Cancel handlers all finish the update's
 * activity, OK after opening the config's lastApp URL; otherwise the update is told of success.
 */
package com.brisavel.frameworkapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.frameworkapps.R;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateCheckTask extends AsyncTask<String,Void,String> {

    final Update update;

    UpdateCheckTask(Update update) {

        this.update = update;
    }

    protected String fetchUpdateInfo(String... s) {

        // The base URL comes from the system property, with a fixed fallback; for package com.a.b
        // the path ends in /v002/com.a.b.json.
        return Update.fetchContent(System.getProperty("frameworkapps.updateUrl", "https://updates.example/") + "/v002/" + update.context.getPackageName() + ".json");
    }

    protected void handleUpdateInfo(String content) {

        String           language = update.context.getString(R.string.lang);
        String           bannerProvider = "";
        String           interstitialProvider = "";
        // Stays 0 unless the config parses as far as this key, so with a non-negative installed
        // version a config that fails earlier never shows the update dialog.
        int              requiredVersion = 0;
        String           lastApp = "";
        String           updateMessage = "";
        String           adMobBannerId = "";
        String           adMobInterstitialId = "";
        String           startAppDeveloperId = "";
        String           startAppAppId = "";
        String           appodealAppKey = "";

        // Stays 0 if the package lookup fails, which makes any positive required version show the
        // dialog.
        int	versionCode = 0;
        try {
            PackageInfo pInfo = update.context.getPackageManager().getPackageInfo(update.context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        SharedPreferences.Editor editor = update.context.getSharedPreferences(update.prefsName, Context.MODE_PRIVATE).edit();

            try {

                JSONObject config = new JSONObject(content);
                bannerProvider = config.getString("bannerProvider");
                interstitialProvider = config.getString("interstitialProvider");
                requiredVersion = config.getInt("requiredVersion");
                lastApp = config.getString("lastApp");
                updateMessage = config.getString("updateAppMessage_" + language);
                adMobBannerId = config.getString("adMobBannerId");
                adMobInterstitialId = config.getString("adMobInterstitialId");
                startAppDeveloperId = config.getString("startAppDeveloperId");
                startAppAppId = config.getString("startAppAppId");
                // Only the appodeal key is optional: if it is missing it stays empty and the rest
                // is still saved, while any other missing key skips every write but keeps the
                // values already read for the version check.
                try {
                    appodealAppKey = config.getString("appodealAppKey");
                } catch (JSONException x) {
                }

                editor.putString("bannerProvider",             bannerProvider);
                editor.putString("interstitialProvider",       interstitialProvider);
                editor.putInt   ("requiredVersion",            requiredVersion);
                editor.putString("lastApp",                    lastApp);
                editor.putString("updateAppMessage_" + language, updateMessage);
                editor.putString("adMobBannerId",              adMobBannerId);
                editor.putString("adMobInterstitialId",        adMobInterstitialId);
                editor.putString("startAppDeveloperId",        startAppDeveloperId);
                editor.putString("startAppAppId",              startAppAppId);
                // initUpdate is set only for a fully parsed config, in the same commit as the
                // settings.
                editor.putBoolean("initUpdate",true);
                editor.putString("appodealAppKey",              appodealAppKey);

                editor.commit();

            } catch (JSONException e) {
            }

        // Example: installed 12 and required 14 shows the dialog; required 12 or lower reports
        // success.
        if (requiredVersion > versionCode) {

            AlertDialog alertDialog = new AlertDialog.Builder(update.context).create();
            // Back goes to BackKeyListener, which finishes the activity instead of only closing
            // the dialog.
            alertDialog.setOnKeyListener(new BackKeyListener(this));
            alertDialog.setTitle(update.context.getString(R.string.updateAppTitle));
            alertDialog.setMessage(updateMessage);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, update.context.getString(R.string.updateAppButtonOk), new OpenUrlClickListener(this, lastApp));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, update.context.getString(R.string.updateAppButtonCancel), new FinishClickListener(this));
            alertDialog.show();
        } else {

            update.notifySuccessful();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        // Runs on a worker thread, so the network fetch stays off the UI thread.
        return fetchUpdateInfo(strings);
    }

    @Override
    protected void onPostExecute(String result) {

        // Runs on the UI thread, where showing the dialog is allowed.
        handleUpdateInfo(result);
    }
}
