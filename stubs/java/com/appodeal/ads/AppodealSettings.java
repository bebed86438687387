// Stand-in for the Appodeal SDK (not available here): a = test mode, d = child-directed treatment.
package com.appodeal.ads;

public class AppodealSettings {
    public static boolean a;
    public static boolean d;
}
