package com.brisavel.sharelist.app;

/**
 * Class to hold the various key constants
 */
public class Config {

    /**
     * These three strings are local broadcast actions. GcmIntentService sends the first two and
     * GcmPushReceiver sends the third, so receivers must filter on the same values.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_FAILED = "registrationFailed";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    // Global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";

    // Broadcast receiver flags for various push notifications
    public static final int PUSH_TYPE_PRODUCT = 1;
    /**
     * GcmPushReceiver parses the "flag" field of a push into one of these four values. Any other
     * number is silently ignored.
     */
    public static final int PUSH_TYPE_USER = 2;
    public static final int PUSH_TYPE_PARTICIPANT = 3;
    public static final int PUSH_TYPE_MESSAGE = 4;

    // Notification ids
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
}
