/*
 * An ImageView that turns a held touch into repeated callbacks. A press fires the callback at once
 * and schedules MSG_REPEAT after 400 ms. Each handled message fires the callback again and
 * reschedules itself 50 ms later, for as long as the callback returns true. Lifting or cancelling
 * the touch removes pending messages and clears the selected state.
 */
package com.talrabex.android.input.riyu.copy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CopyArrowView extends ImageView {
    private static final int MSG_REPEAT = 3;
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;

    /**
     * Null until it is set; with no callback, repeatKey returns false, so the delayed chain ends
     * at its first message.
     */
    private OnArrowRepeatCallback mOnRepeatCallback;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPEAT:
                    if (repeatKey()) {
                        Message repeat = Message.obtain(this, MSG_REPEAT);
                        sendMessageDelayed(repeat, REPEAT_INTERVAL);
                    }
                    break;
            }
        }
    };

    public interface OnArrowRepeatCallback {
        boolean onRepeat(View v);
    }

    public CopyArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Consumes every touch event so that it also receives the up or cancel that stops the repeat.
     * For example, holding for 480 ms gives calls at 0, 400 and 450 ms.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                Message msg = mHandler.obtainMessage(MSG_REPEAT);
                mHandler.sendMessageDelayed(msg, REPEAT_START_DELAY);
                repeatKey();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setSelected(false);
                mHandler.removeMessages(MSG_REPEAT);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean repeatKey() {
        return mOnRepeatCallback != null ? mOnRepeatCallback.onRepeat(this) : false;
    }

    public void setOnRepeatCallback(OnArrowRepeatCallback callback) {
        this.mOnRepeatCallback = callback;
    }
}
