/*
 * Builds and posts the tray notification for a push, plays the default notification sound, tells
 * whether the app is in the foreground and clears the app's notifications. The shown text is
 * picked from the push's deleted flag and state. An optional image is downloaded on the calling
 * thread before anything is posted, and whether a picture came back decides both the notification
 * id and its style. The context comes from the caller or from MainApplication's instance, which is
 * set only once the application's onCreate has run.
 */
package com.brisavel.sharelist.gcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.app.Config;
import com.brisavel.sharelist.app.MainApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Shows pushes in the notification tray and plays the notification sound.
 */
public class NotificationUtils {

    /**
     * The channel created on Android 8.0 and up and the builder must use this same id, or the
     * notification is posted to a channel that does not exist.
     */
    private static final String CHANNEL_ID = "pushes";

    /**
     * Used for strings, system services and the pending intent.
     */
    private Context mContext;

    /**
     * Takes the application instance, which is null if this runs before MainApplication.onCreate.
     */
    public NotificationUtils() {
        this(MainApplication.getInstance());
    }

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * With no image address the download is skipped and the notification always gets the big-text
     * style.
     */
    public void showNotificationMessage(String title, String userName, String message, String state, String timeStamp, boolean deleted, Intent intent) {
        showNotificationMessage(title, userName, message, state, timeStamp, deleted, intent, null);
    }

    /**
     * The text follows state and deleted as the screens' notices do; with an image address the
     * picture is shown big, or the text alone when it can't be fetched.
     */
    public void showNotificationMessage(String title, String userName, String message, String state, String timeStamp, boolean deleted, Intent intent, String imageUrl) {
        // deleted is checked first, so a deleted push gets the deleted wording whatever its state;
        // state must be non-null unless deleted is true, because equals is called on it.
        String text;
        if (deleted) {
            text = mContext.getString(R.string.notification_deleted, userName, message);
        } else if (state.equals("buy")) {
            text = mContext.getString(R.string.notification_buy, userName, message);
        } else if (state.equals("bought")) {
            text = mContext.getString(R.string.notification_bought, userName, message);
        } else if (message.isEmpty()) {
            text = userName;
        } else {
            text = userName + ": " + message;
        }

        // Blocks until the download ends or fails; a null address skips it.
        Bitmap bitmap = imageUrl == null ? null : getBitmapFromURL(imageUrl);
        // The id depends only on whether a picture was obtained, so a failed download falls back
        // to the plain id.
        int id = bitmap != null ? Config.NOTIFICATION_ID_BIG_IMAGE : Config.NOTIFICATION_ID;
        // the notification's id as request code, so a new notification leaves the other one's
        // content intent (its own group) in place
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Creating a channel that already exists only updates its name, so doing it for every
        // notification is harmless.
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The timestamp goes in the subtext, and auto-cancel removes the notification once it is
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(timeStamp)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The summary text keeps the message visible under the expanded picture.
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(text).bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }
        // Posting again under the same id replaces the earlier notification, so at most one is
        // shown per id.
        manager.notify(id, builder.build());
    }

    /**
     * Any exception while connecting or reading gives null, and decodeStream itself gives null for
     * data it can't decode.
     */
    private static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getRingtone can return null when no default sound is set, hence the check.
     */
    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * True unless one of the app's processes is in the foreground, as the system reports it.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return null here; that case falls through to true, counting the app as in
        // the background.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only processes at foreground importance count, and only if their package list
                // names this app's package.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Empties the tray of this app's notifications.
     */
    public static void clearNotifications() {
        // Reaches the system service through the application instance, so no context is needed but
        // onCreate must have run.
        NotificationManager manager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
