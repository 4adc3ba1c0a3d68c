// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (the SDK is not to be had):
// no ad is ever served here.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
