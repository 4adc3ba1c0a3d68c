package jp.obdanor.simeji.cloudinput;

import android.os.Handler;

/**
 * Runs a task on a handler when events arrive, coalescing bursts: an event of level 0 runs it
 * at once, any other level runs it once after DELAY, however many events come meanwhile.
 */
public class Throttle {
    static final long DELAY = 2000L;

    private final Runnable mTask;
    private final Handler mHandler;
    private boolean mPending;

    private final Runnable mRun = new Runnable() {
        @Override
        public void run() {
            synchronized (Throttle.this) {
                mPending = false;
            }
            mTask.run();
        }
    };

    public Throttle(String name, Runnable task, Handler handler) {
        mTask = task;
        mHandler = handler;
    }

    public synchronized void onEvent(int level) {
        if (level == 0) {
            mHandler.removeCallbacks(mRun);
            mPending = true;
            mHandler.post(mRun);
        } else if (!mPending) {
            mPending = true;
            mHandler.postDelayed(mRun, DELAY);
        }
    }
}
