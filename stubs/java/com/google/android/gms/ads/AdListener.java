// Stand-in for Google Play services' com.google.android.gms.ads.AdListener (the SDK is not to
// be had): callbacks of an ad view, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
