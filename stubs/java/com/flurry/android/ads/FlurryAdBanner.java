// Stand-in for the Flurry SDK (not available here): a banner for an ad space that holds its container and
// targeting; a fetch answers "no fill" (onError FETCH) unless a test sets fill.
package com.flurry.android.ads;

import android.content.Context;
import android.view.ViewGroup;

public class FlurryAdBanner {
    /** Test-only: when true, a fetch reports onFetched instead of no fill. */
    public static boolean fill;

    private final ViewGroup container;
    private final String adSpace;
    private FlurryAdBannerListener listener;
    private FlurryAdTargeting targeting;
    private boolean fetched;
    private boolean displayed;
    private boolean destroyed;

    public FlurryAdBanner(Context context, ViewGroup container, String adSpace) {
        this.container = container;
        this.adSpace = adSpace;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public String getAdSpace() {
        return adSpace;
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public FlurryAdTargeting getTargeting() {
        return targeting;
    }

    /**
     * The listener runs before fetchAd returns, unlike Flurry, which fetches over the network and
     * answers later.
     */
    public void fetchAd() {
        fetched = fill;
        if (listener == null)
            return;
        if (fetched)
            listener.onFetched(this);
        else
            listener.onError(this, FlurryAdErrorType.FETCH, 0);
    }

    /** Displays a fetched ad (one exists only when a test set fill). */
    public void displayAd() {
        displayed = fetched;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
