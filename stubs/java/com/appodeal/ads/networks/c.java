// Stand-in for the Appodeal SDK (not available here): the AdMob test device id of this device.
package com.appodeal.ads.networks;

import android.app.Activity;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class c {
    /** MD5 of the Android id in upper-case hex, the form AdMob asks for. */
    public static String a(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
