/*
 * Implements toggle input: releasing a toggle key highlights it and schedules an end-of-toggle
 * event after sToggleDuration, and the next press cancels that schedule and clears the highlight.
 * When the delay passes, mPostDelay sends BREAK_TOGGLE_MODE to mWnn. mToggleKey holds the
 * highlighted key between these calls.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.SimejiSoftKeyboard;

import jp.obdanor.simeji.keyboard.Keyboard;

/**
 * ToggleモードのKeyboard。
 * 
 */
public class ToggleKeyboardView extends AbstractENKeyboardView {
	private static final OpenWnnSimejiEvent BREAK_TOGGLE_MODE_EVENT = new OpenWnnSimejiEvent(
			OpenWnnSimejiEvent.BREAK_TOGGLE_MODE);

	private Keyboard.Key mToggleKey;

	/**
	 * Toggleイベントのポストイベントを送信する
	 * 
	 * @param key 対象のキー
	 */
	private void postToggleEvent(final Keyboard.Key key) {
		postDelayed(mPostDelay, sToggleDuration);
	}

	/**
	 * キーを選択状態にして再描画する
	 * 
	 * @param key 対象のキー
	 */
	private void doPressEvent(final Keyboard.Key key) {
		mToggleKey = key;
		key.onSelected(true);
		invalidateKey(key);
	}

	/**
	 * ポストイベントを削除する
	 */
	private void removeToggleEvent() {
		removeCallbacks(mPostDelay);
		resetToggleKey();
	}

	private void resetToggleKey() {
		if (mToggleKey != null) {
			mToggleKey.onSelected(false);
			invalidateKey(mToggleKey);
		}
	}

	/**
	 * Runs on the view's handler after sToggleDuration, ending toggle mode and removing the
	 * highlight.
	 */
	protected final Runnable mPostDelay = new Runnable() {
		public void run() {
			mWnn.onEvent(BREAK_TOGGLE_MODE_EVENT);
			resetToggleKey();
		}
	};

	@Override
	protected ReturnProcess processActionDown(final int x, final int y, final Keyboard.Key key) {
		// Pressing the key with code -217 while a toggle key is still highlighted ends toggle mode
		// at once and sets the key input status.
		if( mToggleKey != null && mToggleKey.selected 
			&& 	key.codes != null &&
			key.codes[ 0 ] == -217 ){
			breakToggleEvent();
			setKeyInputStatus(true);
		}
		// Every down cancels the pending end-of-toggle event, so the timer only restarts on the
		// next release of a toggle key.
		removeToggleEvent();
		return ReturnProcess.NONE;
	}

	@Override
	protected boolean processActionMove(final MotionEvent me) {
		return false;
	}

	@Override
	protected ReturnProcess processActionUp(final int x, final int y, final Keyboard.Key key) {
		// The previous key is deselected and forgotten before a new toggle key, if any, is
		// highlighted and redrawn by doPressEvent.
		if( mToggleKey != null ){
			mToggleKey.onSelected(false);
			mToggleKey = null;
		}
		if( isToggleKey(key) ){
			doPressEvent(key);
			postToggleEvent(key);
		}
		return ReturnProcess.NONE;
	}

	@Override
	public void setSoftKeyboard(final SimejiSoftKeyboard softkbd,
			final boolean isJaFlick, final boolean isEnFlick) {
		super.setSoftKeyboard(softkbd, isJaFlick, isEnFlick);
		mWnn.enableReplaceKey(true);
	}

	public ToggleKeyboardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
