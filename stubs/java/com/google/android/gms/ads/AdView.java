// Stand-in for the Google Mobile Ads SDK (not available here): a banner view that holds its unit, size and last
// request; a load answers "no fill" (onAdFailedToLoad(3)) unless a test sets fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** Test-only: when true, a load reports onAdLoaded instead of no fill. */
    public static boolean fill;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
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
     * Answers synchronously, inside loadAd, unlike the SDK, which reports load results later.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        if (adListener == null)
            return;
        if (fill)
            adListener.onAdLoaded();
        else
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    /** The request of the last loadAd call. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
