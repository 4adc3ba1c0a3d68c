/*
 * Fallback event processor that handles nothing itself: down and up return NONE, move and long
 * press return false, and the keyboard-change and preference hooks do nothing.
 */
package com.talrabex.android.input.riyu.kbd;

import android.view.MotionEvent;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;

public class DefaultEventProcessor extends AbstractEventProcessor {
    
    public DefaultEventProcessor(AbstractENKeyboardView kbdView) {
        mKeyboardView = kbdView;
    }
    
    @Override
    public AbstractKeyboardView.ReturnProcess processActionDown(int x, int y, Keyboard.Key key) {
        return AbstractKeyboardView.ReturnProcess.NONE;
    }
    

    @Override
    public boolean processActionMove(MotionEvent me) {
        return false;
    }
    
    @Override
    public void onChangingKeyboard() {
        
    }
    
    @Override
    public AbstractKeyboardView.ReturnProcess processActionUp(int x, int y, Keyboard.Key key) {
        return AbstractKeyboardView.ReturnProcess.NONE;
    }
    
    @Override
    public void setKeyboard(SimejiKeyboard keyboard, boolean isSetDefState) {
        // Only the key list is recorded, and a null keyboard keeps the previous list.
        if (keyboard != null) {
            mKeyList = keyboard.getKeys();
        }
    }

    @Override
    public void setPreferences() {
    }

    @Override
    public boolean onLongPress(Keyboard.Key mDownKey) {
     return false;
    }
}
