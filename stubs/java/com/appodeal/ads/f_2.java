// Stand-in for the Appodeal SDK (not available here): where banner adapters report; each report is kept in
// reports for examples and tests to read.
package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    public static final List<String> reports = new ArrayList<>();

    /** Loaded. */
    public static void a(int slot, int requestId, d_2 network) {
        reports.add("loaded slot " + slot + " request " + requestId + " " + network);
    }

    /** Loaded as a smart banner (flag true). */
    public static void a(int slot, int requestId, d_2 network, boolean flag) {
        reports.add("loaded slot " + slot + " request " + requestId + " " + network + " " + flag);
    }

    /** Failed. */
    public static void b(int slot, int requestId, d_2 network) {
        reports.add("failed slot " + slot + " request " + requestId + " " + network);
    }

    /** Left the app. */
    public static void b(int slot, d_2 network) {
        reports.add("left app slot " + slot + " " + network);
    }
}
