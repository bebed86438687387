// Stand-in for the AppLovin SDK (not available here): the SDK's own ad.
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdImpl implements AppLovinAd {
}
