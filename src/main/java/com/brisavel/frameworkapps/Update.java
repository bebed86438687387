package com.brisavel.frameworkapps;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the update check for an app and tells the listener when the app may go on.
 */
public class Update {
    Context context;
    String prefsName;
    boolean isPremium;
    OnUpdateListener successfulListener;

    /**
     * Store the app settings and start the update check in the background.
     * @param context The activity that shows the update dialog.
     * @param appName The name of the app; the fetched config is stored in preferences named after it.
     * @param isPremium Whether the user has the premium version of the app.
     */
    public void init(Context context, String appName, boolean isPremium) {
        this.context = context;
        // Example: the app name "Lists" gives preferences named "ListsUpdate".
        prefsName = appName + "Update";
        this.isPremium = isPremium;
        // All fields are set before the task starts, because the task is given this object.
        new UpdateCheckTask(this).execute();
    }

    /**
     * notifySuccessful calls the listener without a null check, so set it before the check can
     * finish.
     */
    public void setSuccessfulListener(OnUpdateListener listener) {
        successfulListener = listener;
    }

    /**
     * Tell the listener that no update is required.
     */
    void notifySuccessful() {
        // The config carries no version files, notes or website data, so these are all empty.
        successfulListener.onUpdateSuccessful("", "", "", "", "", "", "");
    }

    /**
     * Fetch a text file with a GET request.
     * @param url The address of the file.
     * @return The body of the response, or "" if the fetch fails or the answer is not 200.
     */
    static String fetchContent(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // getResponseCode opens the connection; any code other than 200, including 204 and
                // redirects that are not followed, gives "".
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "";
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The whole body is held in memory, read in 4 KB chunks.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1)
                    body.write(buffer, 0, read);
                in.close();
                // Decoded as UTF-8 whatever charset the server declares.
                return body.toString("UTF-8");
            } finally {
                // This runs on every path, including the early return for a code other than 200.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, from a malformed URL to an I/O error, also gives "", so callers cannot
            // tell it from an empty body.
            return "";
        }
    }
}
