// Stand-in for the Flurry SDK (not available here): banner targeting.
package com.flurry.android.ads;

public class FlurryAdTargeting {
    private boolean enableTestAds;

    public void setEnableTestAds(boolean enableTestAds) {
        this.enableTestAds = enableTestAds;
    }

    public boolean getEnableTestAds() {
        return enableTestAds;
    }
}
