// Stand-in for the Appodeal SDK (not available here): where failed native requests are reported; each report is
// kept in reports for examples and tests to read.
package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

public class AdFailureReporter {
    public static final List<String> reports = new ArrayList<>();

    public static void report(int requestId, int adType, AdNetworkInfo network) {
        reports.add("failed request " + requestId + " type " + adType + " " + network);
    }
}
