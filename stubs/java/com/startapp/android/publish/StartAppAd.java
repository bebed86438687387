// Stand-in for the StartApp SDK (not available here): an interstitial that answers a load with "no fill"
// (onFailedToReceiveAd) and is not ready, unless a test sets fill; a filled one that is shown hides only
// through close().
package com.startapp.android.publish;

import android.content.Context;

import com.startapp.android.publish.model.AdPreferences;

public class StartAppAd extends Ad {
    /** Test-only: when true, a load succeeds and the ad is ready. */
    public static boolean fill;
    private static StartAppAd shown;

    private AdPreferences adPreferences;
    private AdDisplayListener displayListener;
    private boolean ready;
    private boolean paused;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        loadAd(null, null);
    }

    public void loadAd(AdPreferences adPreferences) {
        loadAd(adPreferences, null);
    }

    public void loadAd(AdEventListener listener) {
        loadAd(null, listener);
    }

    /**
     * The listener runs before loadAd returns, unlike StartApp, which loads over the network and
     * answers later.
     */
    public void loadAd(AdPreferences adPreferences, AdEventListener listener) {
        this.adPreferences = adPreferences;
        ready = fill;
        if (listener == null)
            return;
        if (ready)
            listener.onReceiveAd(this);
        else
            listener.onFailedToReceiveAd(this);
    }

    /** The preferences of the last load, or null. */
    public AdPreferences getAdPreferences() {
        return adPreferences;
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows a ready ad (one exists only when a test set fill) until close(); otherwise adNotDisplayed. */
    public boolean showAd(AdDisplayListener listener) {
        if (!ready) {
            if (listener != null)
                listener.adNotDisplayed(this);
            return false;
        }
        ready = false;
        displayListener = listener;
        shown = this;
        if (listener != null)
            listener.adDisplayed(this);
        return true;
    }

    /** The ad being shown, or null. */
    public static StartAppAd getShown() {
        return shown;
    }

    /** Test-only: the user closes the shown ad; its display listener gets adHidden. */
    public static void close() {
        StartAppAd ad = shown;
        shown = null;
        if (ad != null && ad.displayListener != null)
            ad.displayListener.adHidden(ad);
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }
}
