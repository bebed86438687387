// Stand-in for the Appodeal SDK (not available here): the base of its native networks; deliveries are kept in
// deliveries and deliveredAds for examples and tests to read.
package com.appodeal.ads;

import android.app.Activity;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdNetwork {
    public static final List<String> deliveries = new ArrayList<>();
    public static final List<NativeAdBase> deliveredAds = new ArrayList<>();

    /** The ads of the current load. */
    protected List<NativeAdBase> nativeAds = new ArrayList<>();

    public abstract void loadAd(Activity activity, int requestId, int adType, int count) throws JSONException;

    /** Hands the loaded ads to the host. */
    protected void deliverAds(int requestId, int adType, AdNetworkInfo network, int count) {
        deliveries.add("delivered request " + requestId + " type " + adType + " " + network + ": "
                + nativeAds.size() + " of " + count);
        deliveredAds.addAll(nativeAds);
    }
}
