// Stand-in for the Facebook Audience Network SDK (not available here): a banner view that holds its placement and
// size; a load answers "no fill" (onError, AdError.NO_FILL) unless a test sets fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    /** Test-only: when true, a load reports onAdLoaded instead of no fill. */
    public static boolean fill;

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void disableAutoRefresh() {
        autoRefresh = false;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers at once, inside loadAd, unlike the SDK, which reports the result after a network
     * request.
     */
    @Override
    public void loadAd() {
        if (adListener == null)
            return;
        if (fill)
            adListener.onAdLoaded(this);
        else
            adListener.onError(this, AdError.NO_FILL);
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
