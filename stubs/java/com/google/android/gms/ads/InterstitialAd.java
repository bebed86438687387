// Stand-in for the Google Mobile Ads SDK (not available here): an interstitial that answers a load with "no fill"
// and stays not loaded, unless a test sets fill; a filled one that is shown closes only through close().
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    /** Test-only: when true, a load reports onAdLoaded and the ad is loaded. */
    public static boolean fill;
    private static InterstitialAd shown;

    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The listener runs inside loadAd, before it returns, unlike the SDK, which answers after the
     * request completes.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        loaded = fill;
        if (adListener == null)
            return;
        if (loaded)
            adListener.onAdLoaded();
        else
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad (a loaded ad exists only when a test set fill); it stays up until close(). */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        shown = this;
        if (adListener != null)
            adListener.onAdOpened();
    }

    /** The interstitial being shown, or null. */
    public static InterstitialAd getShown() {
        return shown;
    }

    /** Test-only: the user closes the shown interstitial; its listener gets onAdClosed. */
    public static void close() {
        InterstitialAd ad = shown;
        shown = null;
        if (ad != null && ad.adListener != null)
            ad.adListener.onAdClosed();
    }
}
