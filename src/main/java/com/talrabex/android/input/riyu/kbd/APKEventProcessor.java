/*
 * Splits keyboard touch handling between a key-preview helper and a long-press popup helper.
 * mIsLongPopShowing chooses which helper handles move and up. It is cleared on each down and set
 * by onLongPress only when no preview is showing. Both helpers receive every down, setPreferences
 * call and removal request.
 */
package com.talrabex.android.input.riyu.kbd;

import android.view.MotionEvent;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;

public class APKEventProcessor extends AbstractEventProcessor {

    private QwertyPreviewProcess mQwertyPreviewProcess;

    private QwertyLongPressProcess mQwertyLongPressProcess;

    /**
     * This flag is set only by onLongPress and cleared on each action down, so it covers one touch
     * sequence.
     */
    private boolean mIsLongPopShowing = false;

    protected AbstractENKeyboardView mKeyboardView;

    public APKEventProcessor(AbstractENKeyboardView keyboardView) {
        super();
        mKeyboardView = keyboardView;
        mQwertyLongPressProcess = new QwertyLongPressProcess(keyboardView);
        mQwertyPreviewProcess = new QwertyPreviewProcess(keyboardView);
    }

    @Override
    public AbstractKeyboardView.ReturnProcess processActionDown(int mLastTouchX, int mLastTouchY,
            Keyboard.Key ac) {
        mIsLongPopShowing = false;
        // Both helpers see the down; the preview's result wins, and the long-press result is used
        // only when the preview returns null.
        AbstractKeyboardView.ReturnProcess mReturnNormal = mQwertyPreviewProcess.processActionDown(
                mLastTouchX, mLastTouchY, ac);
        AbstractKeyboardView.ReturnProcess mReturnLong = mQwertyLongPressProcess.processActionDown(
                mLastTouchX, mLastTouchY, ac);

        return mReturnNormal == null ? mReturnLong : mReturnNormal;
    }

    @Override
    public boolean processActionMove(MotionEvent me) {
        return mIsLongPopShowing ? mQwertyLongPressProcess.processActionMove(me)
                : mQwertyPreviewProcess.processActionMove(me);
    }

    @Override
    public AbstractKeyboardView.ReturnProcess processActionUp(int mLastTouchX, int mLastTouchY,
            Keyboard.Key ac) {
        // Both popups are scheduled for removal on each up, whichever helper then handles the
        // event.
        mQwertyPreviewProcess.delayedRemoveQwertyPreview();
        mQwertyLongPressProcess.delayedRemoveQwertyPreview();
        if (mIsLongPopShowing) {
            return mQwertyLongPressProcess.processActionUp(mLastTouchX, mLastTouchY, ac);
        } else {
            return mQwertyPreviewProcess.processActionUp(mLastTouchX, mLastTouchY, ac);
        }
    }

    @Override
    public void onChangingKeyboard() {
    }

    @Override
    public void setKeyboard(SimejiKeyboard k, boolean isSetDefState) {
    }

    @Override
    public void setPreferences() {
        mQwertyPreviewProcess.setPreferences();
        mQwertyLongPressProcess.setPreferences();
    }

    @Override
    public boolean onLongPress(Keyboard.Key popupKey) {
        // A long press is ignored while the preview is showing, and the method returns false in
        // both cases.
        if (!mQwertyPreviewProcess.isShowedUp()) {
            mIsLongPopShowing = true;
            mQwertyLongPressProcess.onLongPress(popupKey);
        }
        return false;
    }
}
