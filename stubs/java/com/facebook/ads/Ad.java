// Stand-in for the Facebook Audience Network SDK (not available here): an ad, as listeners see it.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
