// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd: it never fills, so it is
// never loaded, has no content, and its listener gets the no-fill error.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {

    /** An image of a loaded ad. */
    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /** A loaded ad's star rating. */
    public static class Rating {
        private final double mValue;

        public Rating(double value) {
            mValue = value;
        }

        public double getValue() {
            return mValue;
        }
    }

    private AdListener mListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, mListener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public void destroy() {
        unregisterView();
        mListener = null;
    }

    /** Binds clicks on the view to a loaded ad; with none loaded there is nothing to bind. */
    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    // The content of a loaded ad; none is ever loaded here.

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }
}
