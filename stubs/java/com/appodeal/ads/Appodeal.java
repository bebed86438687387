// Stand-in for the Appodeal SDK (not available here): holds what it is given; no ad type is ever loaded
// unless a test marks it in fill, and a filled ad that is shown closes only through close().
package com.appodeal.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int SKIPPABLE_VIDEO = 2;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int NON_SKIPPABLE_VIDEO = 128;

    /** Test-only: the ad types (flags above) that count as loaded. */
    public static int fill;

    /** The activity the SDK was initialised with (also the context its banner views are built in). */
    public static Activity b_3;
    public static String appKey;
    /** Types requested at initialisation and types confirmed. */
    public static int types;
    public static int confirmed;
    public static int bannerViewId;
    /** The type being shown, or 0. */
    public static int shown;

    private static InterstitialCallbacks interstitialCallbacks;
    private static SkippableVideoCallbacks skippableVideoCallbacks;
    private static NonSkippableVideoCallbacks nonSkippableVideoCallbacks;

    private Appodeal() {}

    /** The SDK's error log. */
    public static void a(Throwable thrown) {
        Log.e("Appodeal", "error", thrown);
    }

    /** Without an app key the SDK stays uninitialised. */
    public static void initialize(Activity activity, String appKey, int types) {
        if (TextUtils.isEmpty(appKey)) {
            Log.e("Appodeal", "appKey is missing: not initialised");
            return;
        }
        b_3 = activity;
        Appodeal.appKey = appKey;
        Appodeal.types = types;
    }

    public static void confirm(int type) {
        confirmed |= type;
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static boolean isLoaded(int type) {
        return (fill & type) != 0;
    }

    /** Shows a loaded type (only a test makes one loaded); returns false otherwise. */
    public static boolean show(Activity activity, int type) {
        if (!isLoaded(type))
            return false;
        shown = type;
        return true;
    }

    /** Test-only: the user closes the shown interstitial or video; its callbacks get closed. */
    public static void close() {
        int type = shown;
        shown = 0;
        if (type == INTERSTITIAL && interstitialCallbacks != null)
            interstitialCallbacks.onInterstitialClosed();
        else if (type == SKIPPABLE_VIDEO && skippableVideoCallbacks != null)
            skippableVideoCallbacks.onSkippableVideoClosed(false);
        else if (type == NON_SKIPPABLE_VIDEO && nonSkippableVideoCallbacks != null)
            nonSkippableVideoCallbacks.onNonSkippableVideoClosed(true);
    }

    public static void onResume(Activity activity, int type) {
        // Nothing to resume: no banner is ever shown by this stand-in.
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks) {
        skippableVideoCallbacks = callbacks;
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        nonSkippableVideoCallbacks = callbacks;
    }
}
