// Stand-in for the Appodeal SDK (not available here): the inner-active creative loader. It answers "no fill"
// through the failed callback, unless a test sets fill: then it hands back content.
package com.appodeal.ads.networks;

import android.app.Activity;

public class h {
    /** Test-only: when true, content is handed back. */
    public static boolean fill;
    public static String content;
    /** The address and speed limit of the last load. */
    public static String lastUrl;
    public static Integer lastSpeedLimit;

    public h(Activity activity, a callback, int slot, int requestId, String url, Integer speedLimit) {
        lastUrl = url;
        lastSpeedLimit = speedLimit;
        if (fill)
            callback.a(content, slot, requestId);
        else
            callback.a(slot, requestId);
    }

    public interface a {
        /** Failed. */
        void a(int slot, int requestId);

        /** Loaded. */
        void a(String content, int slot, int requestId);
    }
}
