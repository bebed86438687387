// Stand-in for Google Play Services GCM (not available here): the Instance ID scope for GCM tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
