// Stand-in for the Appodeal SDK (not available here): whether a network's classes are present.
package com.appodeal.ads;

public class ClassChecker {
    /** True when every named class loads. */
    public static boolean isAvailable(String[] classNames) {
        return ak.a(classNames);
    }
}
