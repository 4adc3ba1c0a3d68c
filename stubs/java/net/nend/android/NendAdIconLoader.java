// Stand-in for nend's net.nend.android.NendAdIconLoader: it never fills; each load reports
// a NendIconError to the failure listener, on the main thread.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NendAdIconLoader {

    public interface OnReceiveListner {
        void onReceiveAd(NendAdIconView adview);
    }

    public interface OnFailedListner {
        void onFailedToReceiveAd(NendIconError error);
    }

    public interface OnClickListner {
        void onClick(NendAdIconView adview);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnReceiveListner mReceiveListener;
    private OnFailedListner mFailedListener;
    private OnClickListner mClickListener;
    private boolean mPaused;

    private final Runnable mReportNoAd = new Runnable() {
        @Override
        public void run() {
            if (mFailedListener != null) {
                mFailedListener.onFailedToReceiveAd(new NendIconError());
            }
        }
    };

    public NendAdIconLoader(Context context, int spotId, String apiKey) {
    }

    public void loadAd() {
        if (!mPaused) {
            mHandler.post(mReportNoAd);
        }
    }

    /** Views are filled with a received ad only; none comes here. */
    public void addIconView(NendAdIconView view) {
    }

    public void removeIconView(NendAdIconView view) {
    }

    public void setOnReceiveLisner(OnReceiveListner listener) {
        mReceiveListener = listener;
    }

    public void setOnFailedListner(OnFailedListner listener) {
        mFailedListener = listener;
    }

    public void setOnClickListner(OnClickListner listener) {
        mClickListener = listener;
    }

    /** Loads again, as the SDK does when its views come back. */
    public void resume() {
        mPaused = false;
        loadAd();
    }

    public void pause() {
        mPaused = true;
        mHandler.removeCallbacks(mReportNoAd);
    }
}
