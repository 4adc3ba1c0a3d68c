/*
 * An image button that keeps firing a callback while it is held down, for use as a delete key. On
 * touch down it calls the callback once and schedules a handler message after 400 ms. Each message
 * calls the callback again and schedules the next one 50 ms later, as long as the callback returns
 * true. Touch up or cancel removes any pending message.
 */
package com.talrabex.android.input.riyu.symbol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SymbolDeleteView extends ImageView {
    private static final int MSG_REPEAT = 3;
    private static final int REPEAT_INTERVAL = 50;
    private static final int REPEAT_START_DELAY = 400;
    private OnRepeatCallback mOnRepeatCallback;

    public interface OnRepeatCallback {
        boolean onRepeat();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPEAT:
                    // The chain stops as soon as repeatKey returns false, either because the
                    // callback reports false or because no callback is set.
                    if (repeatKey())
                        sendMessageDelayed(Message.obtain(this, MSG_REPEAT), REPEAT_INTERVAL);
                    break;
            }
        }
    };

    public SymbolDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        int action = me.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                Message msg = mHandler.obtainMessage(MSG_REPEAT);
                // The delayed message is scheduled before the immediate call, and the result of
                // that first call does not cancel it.
                mHandler.sendMessageDelayed(msg, REPEAT_START_DELAY);
                // get the starting press event
                repeatKey();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setSelected(false);
                mHandler.removeMessages(MSG_REPEAT);
                break;
        }
        // Returning true for every event, including ACTION_DOWN, makes the view receive the rest
        // of the gesture, so the UP or CANCEL that stops repeating always arrives here.
        return true;
    }

    private boolean repeatKey() {
        return mOnRepeatCallback != null && mOnRepeatCallback.onRepeat();
    }

    public void setOnRepeatCallback(OnRepeatCallback onRepeatCallback) {
        this.mOnRepeatCallback = onRepeatCallback;
    }
}
