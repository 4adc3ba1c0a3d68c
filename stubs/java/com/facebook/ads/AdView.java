// Stand-in for Facebook Audience Network's banner com.facebook.ads.AdView: it never fills, so
// it stays empty and its listener gets the no-fill error.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener mListener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, mListener);
    }

    @Override
    public void destroy() {
        mListener = null;
        removeAllViews();
    }
}
