// Stand-in for the Appodeal SDK (not available here): a native network, its name and loader (null when absent).
package com.appodeal.ads;

public class AdNetworkInfo {
    public final String name;
    public final NativeAdNetwork instance;

    public AdNetworkInfo(String name, NativeAdNetwork instance) {
        this.name = name;
        this.instance = instance;
    }

    @Override
    public String toString() {
        return name;
    }
}
