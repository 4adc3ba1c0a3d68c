/*
 * Lets a horizontal drag slide a SlidableKeyboardBase between open and closed. A touch that starts
 * left of mMaxX plus the shift from KbdSizeAdjustUtils is not handled, so it reaches other views.
 * A touch that starts right of that point is claimed, and each move scrolls the base by the
 * finger's change in x, kept strictly between -mMaxX and 0. On release the base opens or closes
 * based on how far left the finger went and which way it last moved.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;

public class KeyboardOverlayView extends View {

    /**
     * How far, in pixels, the finger must end left of its down point for the release to count as a
     * drag rather than a tap.
     */
    private static final float TAP_RANGE = 3.0f;

    private SlidableKeyboardBase mKeyboardBase;

    private int mMaxX;

    private float mOldX;
    private float mDownX;
    /**
     * Diff from the last move; positive means the finger last moved left.
     */
    private float mOldDiff;

    private boolean isDispatching = false;

    public KeyboardOverlayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardBase(final SlidableKeyboardBase base) {
        mKeyboardBase = base;
    }

    public void setMaxMoveX(final int x) {
        mMaxX = x;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        boolean ret = false;
        final int action = me.getAction();
        final float x = me.getX();
        // The sign is flipped. For example, moving from x=100 to x=90 gives +10.
        final float diff = -(x - mOldX);

        if (action == MotionEvent.ACTION_DOWN) {
            if (x < mMaxX + KbdSizeAdjustUtils.getInstance().getKbdShiftX()) {
                isDispatching = false;
                ret = false;
            } else {
                isDispatching = true;
                mOldX = x;
                mDownX = x;
                ret = true;
            }
        } else if (isDispatching) {
            if (action == MotionEvent.ACTION_MOVE) {
                final int next_x = (int) (mKeyboardBase.getScrollX() + diff);
                // Example: with scrollX -50 and diff +10, next_x is -40, so the scroll happens if
                // mMaxX exceeds 40. A move that would reach 0 or -mMaxX is skipped entirely, not
                // clamped.
                if (-mMaxX < next_x && next_x < 0) {
                    mKeyboardBase.scrollBy((int) diff, 0);
                }
                mOldDiff = diff;
                mOldX = x;
            } else if (action == MotionEvent.ACTION_UP) {
                // If the finger ended more than 3 px left of the down point, the direction of the
                // last move decides: left or no movement closes, right opens. A tap or a rightward
                // drag always closes.
                if (TAP_RANGE < mDownX - x) {
                    if (0.0f <= mOldDiff) {
                        mKeyboardBase.close();
                    } else {
                        mKeyboardBase.open();
                    }
                } else {
                    mKeyboardBase.close();
                }
                mOldX = 0;
                mDownX = 0;
                isDispatching = false;
            }
            // Every event of a claimed gesture is consumed, including actions other than move and
            // up.
            ret = true;
        }
        return ret;
    }

}
