// Stand-in for the InMobi SDK (not available here): a native ad for a placement; a load answers "no fill"
// (onAdLoadFailed, NO_FILL) unless a test lets some loads fill with content.
package com.inmobi.ads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class InMobiNative {
    /** Test-only: how many of the next loads fill; each filled load uses one. */
    public static int fill;
    /** Test-only: the ad content (JSON text) a filled load carries. */
    public static String content;
    /** The views bound to ads. */
    public static final Map<View, InMobiNative> bound = new HashMap<>();

    private final long placementId;
    private final NativeAdListener listener;
    private Object adContent;
    private Map<String, String> clickParams;

    public InMobiNative(long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public long getPlacementId() {
        return placementId;
    }

    /**
     * The listener runs before load returns, unlike InMobi, which loads over the network and
     * answers later.
     */
    public void load() {
        if (fill > 0) {
            fill--;
            adContent = content;
            listener.onAdLoadSucceeded(this);
        } else {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
        }
    }

    public Object getAdContent() {
        return adContent;
    }

    /** Holds the click's parameters; no landing page opens here. */
    public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
        clickParams = params;
    }

    /** The parameters of the last reported click, or null. */
    public Map<String, String> getClickParams() {
        return clickParams;
    }

    public static void bind(View view, InMobiNative ad) {
        bound.put(view, ad);
    }

    public static void unbind(View view) {
        bound.remove(view);
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiNative ad);

        void onAdDismissed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }
}
