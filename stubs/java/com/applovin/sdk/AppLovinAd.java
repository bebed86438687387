// Stand-in for the AppLovin SDK (not available here): an ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
