// Stand-in for the Facebook Audience Network SDK (not available here): banner events.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    /** The user tapped the ad, which opens it outside the app. */
    void onAdClicked(Ad ad);
}
