// Stand-in for the Appodeal SDK (not available here): the appnexus creative loader. It answers "no fill"
// through the failed callback, unless a test sets fill: then it hands back content at width x height.
package com.appodeal.ads.networks;

import android.app.Activity;
import android.util.Pair;

public class e {
    /** Test-only: when true, the creative below is handed back. */
    public static boolean fill;
    public static String content;
    public static int width;
    public static int height;
    /** The address of the last load. */
    public static String lastUrl;

    public e(Activity activity, a callback, int slot, int requestId, String url) {
        lastUrl = url;
        if (fill)
            callback.a(Pair.create(content, Pair.create(width, height)), slot, requestId);
        else
            callback.a(slot, requestId);
    }

    public interface a {
        /** Failed. */
        void a(int slot, int requestId);

        /** Loaded: the content and its (width, height). */
        void a(Pair<String, Pair<Integer, Integer>> creative, int slot, int requestId);
    }
}
