// Stand-in for the Flurry SDK (not available here): banner events.
package com.flurry.android.ads;

public interface FlurryAdBannerListener {
    void onFetched(FlurryAdBanner banner);

    /** The user left the app through the ad. */
    void onAppExit(FlurryAdBanner banner);

    void onError(FlurryAdBanner banner, FlurryAdErrorType type, int errorCode);
}
