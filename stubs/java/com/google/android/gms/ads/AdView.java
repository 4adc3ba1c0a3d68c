// Stand-in for Google Play services' com.google.android.gms.ads.AdView: it never fills, so it
// stays empty and its listener gets onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        mAdSize = size;
    }

    public void setAdUnitId(String id) {
        mAdUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /** The answer comes on the main thread after this returns, as a network answer would. */
    public void loadAd(AdRequest request) {
        final AdListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
