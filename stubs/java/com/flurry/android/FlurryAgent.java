// Stand-in for the Flurry SDK (not available here): holds the api key and counts started sessions.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static String apiKey;
    public static int sessions;

    private FlurryAgent() {}

    public static void init(Context context, String apiKey) {
        FlurryAgent.apiKey = apiKey;
    }

    public static void onStartSession(Context context) {
        sessions++;
    }
}
