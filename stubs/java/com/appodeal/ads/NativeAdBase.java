// Stand-in for the Appodeal SDK (not available here): the base of its native ads.
package com.appodeal.ads;

import android.view.View;

public abstract class NativeAdBase {
    protected final int requestId;
    protected final AdNetworkInfo network;
    protected String iconUrl;
    protected String screenshotUrl;
    /** The view registered for interaction, or null. */
    protected View adView;

    public NativeAdBase(int requestId, AdNetworkInfo network) {
        this.requestId = requestId;
        this.network = network;
    }

    protected abstract void onAdClick(View view);

    protected abstract void onAdShown(View view);

    public abstract String getAdProvider();

    public abstract String getDescription();

    public abstract String getTitle();

    public String getCallToAction() {
        return "Install";
    }

    public float getRating() {
        return 0;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    /** Keeps the view; a tap on it is the ad's click. */
    public void registerViewForInteraction(View view) {
        adView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        });
    }

    /** Stops taking taps; adView stays set for subclasses. */
    public void unregisterViewForInteraction() {
        if (adView != null)
            adView.setOnClickListener(null);
    }
}
