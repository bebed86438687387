// Stand-in for the Appodeal SDK (not available here): its banner settings and the slots the host fills.
package com.appodeal.ads;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** The banner slots, by index; each holds the network's settings in g. */
    public static final List<b> r_2 = new ArrayList<>();
    /** Smart banners (on by default). */
    public static boolean m = true;
    /** 728x90 banners on tablets (off by default). */
    public static boolean n_2;

    /** Largest banner height in dp. */
    public static int c() {
        return n_2 ? 90 : 50;
    }

    /** Largest banner width in dp. */
    public static int d() {
        return n_2 ? 728 : 320;
    }

    public static class b {
        public final JSONObject g;

        public b(JSONObject g) {
            this.g = g;
        }
    }
}
