// Stand-in for i-mobile's jp.co.imobile.android.AdView: a view holding an ad; it never fills,
// so each start reports NOT_DELIVERED_AD to onFailed, on the main thread.
package jp.co.imobile.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdViewRequestListener mListener;

    private final Runnable mReportNoAd = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onFailed(AdRequestResult.NOT_DELIVERED_AD, AdView.this);
            }
        }
    };

    protected AdView(Context context) {
        super(context);
    }

    public void setOnRequestListener(AdViewRequestListener listener) {
        mListener = listener;
    }

    public void removeOnRequestListener() {
        mListener = null;
    }

    public void start() {
        mHandler.post(mReportNoAd);
    }

    public void stop() {
        mHandler.removeCallbacks(mReportNoAd);
    }
}
