/*
 * Adapts the InMobi native ad SDK to the NativeAdNetwork contract. getNetwork lazily builds one
 * shared AdNetworkInfo, and attaches an InMobiNetwork instance only when the InMobiNative class
 * can be found. loadAd reads the account and placement ids from the registered request and
 * initializes the SDK. It then loads ads one at a time, with each success starting the next load
 * until count ads are collected. Each loaded ad is wrapped in InMobiNativeAd, which parses the
 * SDK's JSON content into title, description, call to action, rating and image URLs, and binds
 * views to the SDK ad.
 */
package com.appodeal.ads.native_ad;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.appodeal.ads.AdFailureReporter;
import com.appodeal.ads.AdNetworkInfo;
import com.appodeal.ads.AdRequestRegistry;
import com.appodeal.ads.ClassChecker;
import com.appodeal.ads.NativeAdBase;
import com.appodeal.ads.NativeAdNetwork;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNetwork extends NativeAdNetwork{

    private final String logTag = InMobiNetwork.class.getName();
    /**
     * Assigned only in getNetwork. loadAd passes this field as is to failure reporting and
     * delivery.
     */
    private static AdNetworkInfo network;

    public static AdNetworkInfo getNetwork(){
        if (network == null){
            // When the class is missing, the info is still created, with a null instance, so later
            // calls return it without checking again.
            NativeAdNetwork networkInstance = (ClassChecker.isAvailable(getRequiredClassNames()))? new InMobiNetwork() : null;
            network = new AdNetworkInfo(providerName(), networkInstance);
        }
        return network;
    }

    private static String providerName(){
        return "inmobi";
    }

    private static String[] getRequiredClassNames(){
        return new String[]{"com.inmobi.ads.InMobiNative"};
    }

    @Override
    public void loadAd(final Activity activity, final int requestId, final int adType, final int count) throws JSONException {
        // Below API 14 the request fails at once, before the SDK is touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            AdFailureReporter.report(requestId, adType, network);
            return;
        }
        JSONObject params = AdRequestRegistry.requests.get(requestId).params;
        // getString and getLong throw JSONException when a key is absent, and that exception
        // leaves loadAd before any load starts.
        String accountId = params.getString("acc_id");
        final Long placementId = params.getLong("placement_id");
        InMobiSdk.init(activity, accountId);
        // Reset on each call. The listener shares this list across all of its chained requests.
        nativeAds = new ArrayList<>();
        new InMobiNative(placementId, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                try {
                    InMobiNativeAd nativeAd = new InMobiNativeAd(requestId, network, inMobiNative);
                    nativeAds.add(nativeAd);
                    // Example with count 3: the first two successes each start a new InMobiNative
                    // that reuses this listener, and the third success delivers all three ads.
                    if (nativeAds.size() >= count) {
                        deliverAds(requestId, adType, network, count);
                    } else {
                        // Chain another request until the requested number of ads is loaded
                        new InMobiNative(placementId, this).load();
                    }
                } catch (Exception exception){
                    // Any exception here, such as ad content that is not valid JSON, reports
                    // failure for the whole request, even if earlier ads were collected.
                    AdFailureReporter.report(requestId, adType, network);
                }
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // A failed chained load still yields partial results: with count 3 and two ads
                // already loaded, those two are delivered.
                if (nativeAds.size() == 0)
                    AdFailureReporter.report(requestId, adType, network);
                else deliverAds(requestId, adType, network, count);
            }

            @Override
            public void onAdDisplayed(InMobiNative inMobiNative) {
                Log.d(logTag, "onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiNative inMobiNative) {
                Log.d(logTag, "onAdDismissed");
            }

            @Override
            public void onUserLeftApplication(InMobiNative inMobiNative) {
                Log.d(logTag, "onUserLeftApplication");
            }
        }).load();

    }

    private static class InMobiNativeAd extends NativeAdBase {
        private final InMobiNative nativeAd;
        private final JSONObject adJson;
        InMobiNativeAd(int requestId, AdNetworkInfo network, InMobiNative nativeAd) throws JSONException {
            super(requestId, network);
            String adContent = (String) nativeAd.getAdContent();
            this.nativeAd = nativeAd;
            adJson = new JSONObject(adContent);
            // The nested icon and screenshots objects must contain "url". Otherwise getString
            // throws, and the constructor fails.
            if (adJson.has("icon"))
                this.iconUrl = adJson.getJSONObject("icon").getString("url");
            if (adJson.has("screenshots"))
                this.screenshotUrl = adJson.getJSONObject("screenshots").getString("url");
        }

        @Override
        protected void onAdClick(View view) {
            nativeAd.reportAdClickAndOpenLandingPage(new HashMap<String, String>());
        }

        @Override
        protected void onAdShown(View view) {

        }

        @Override
        public String getAdProvider() {
            return providerName();
        }

        @Override
        public String getCallToAction() {
            // Falls back to the base class value when "cta" is absent. Title and description fall
            // back to an empty string instead.
            return adJson.optString("cta", super.getCallToAction());
        }

        @Override
        public String getDescription() {
            return adJson.optString("description");
        }

        @Override
        public float getRating() {
            // A missing or non-numeric "rating" yields the base class rating.
            return (float) adJson.optDouble("rating", super.getRating());
        }

        @Override
        public String getTitle() {
            return adJson.optString("title");
        }

        @Override
        public void registerViewForInteraction(View view) {
            super.registerViewForInteraction(view);
            // Base registration runs first, then the SDK ad is bound to the same view.
            InMobiNative.bind(view, nativeAd);
        }

        @Override
        public void unregisterViewForInteraction() {
            super.unregisterViewForInteraction();
            InMobiNative.unbind(adView);
        }
    }
}
