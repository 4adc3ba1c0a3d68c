/*
 * Makes a held view repeat like a key: a press clicks at once, then after mInitialInterval ms the
 * runnable clicks every mNormalInterval ms until the finger lifts or the gesture is cancelled.
 * Timing runs on a Handler bound to the thread that created the listener.
 */
package jp.obdanor.internation.emoji;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that clicks once on touch and again repeatedly while the view is held.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler mHandler = new Handler();

    private final int mInitialInterval;

    private final int mNormalInterval;

    private final View.OnClickListener mClickListener;

    private View mDownView;

    private final Runnable mHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts before clicking so the chain keeps going; with intervals 400 and 100, clicks
            // fall at 0, 400, 500, 600 ms.
            mHandler.postDelayed(this, mNormalInterval);
            mClickListener.onClick(mDownView);
        }
    };

    /**
     * @param initialInterval ms from the touch to the first repeat
     * @param normalInterval ms between repeats
     */
    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        mInitialInterval = initialInterval;
        mNormalInterval = normalInterval;
        mClickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Drops a repeat still queued from an earlier press, so two chains never run together.
            mHandler.removeCallbacks(mHandlerRunnable);
            mDownView = view;
            mHandler.postDelayed(mHandlerRunnable, mInitialInterval);
            view.setPressed(true);
            mClickListener.onClick(view);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mHandler.removeCallbacks(mHandlerRunnable);
            if (mDownView != null) {
                mDownView.setPressed(false);
            }
            mDownView = null;
            return true;
        default:
            // Moves and other actions are not consumed.
            return false;
        }
    }
}
