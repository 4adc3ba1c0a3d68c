/*
 * Handles touch gestures on the bottom-row flick keys of a symbol keyboard, turning a tap or a
 * flick in one of four directions into one character from DIC_SYMBOL. setKeyboard builds the popup
 * table once and places the popups around each matching key. For each gesture, processActionDown,
 * processActionMove and processActionUp run in turn and share mDownKey, the down position,
 * mDirection and mFlickState. A delayed runnable posted on down switches the gesture into the
 * show-all state if it is not cancelled first. The up handler commits the chosen character and
 * bumps usage counters.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;

public class SymbolEventProcessor extends AbstractEventProcessor {

	private static final String TAG = "SymbolEventProcessor";

	/**
	 * Rows are picked by getFlickIndex and columns by flick direction; columns 1 to 4 fill the
	 * popups with left, top, right and bottom backgrounds in updateSymbolNumFlick. A space means
	 * no character: its popup is disabled and processActionUp returns NONE, so the bottom column
	 * never outputs anything.
	 */
	private static final char[][] DIC_SYMBOL = {
		{'@', '&', '~', '…', ' '},
		{'0', '+', '=', '%', ' '},
		{'#', '.', '^', ',', ' '},
	};

	/**
	 * Popup info indexed by [row][direction slot]; built once by createSymbolNumFlick with slot 0
	 * left null, then positioned for each keyboard by updateSymbolNumFlick.
	 */
	private AbstractENKeyboardView.FlickPopupWindowInfo[][] mFlicksSymbolNum;

	/**
	 * 数字ボタンの大ポップアップを表示するか否か
	 */
	private boolean mPopupFlicksSymbolNumOn = true;

	/**
	 * 数字ボタンの小ポップアップを表示するか否か
	 */
	private boolean mPopupAllFlicksSymbolNumOn = true;

	/**
	 * 数字ボタンの出力対象文字を数字ボタン上で上乗せ表示するか否か
	 */
	private boolean mShowFlickNumOn = true;

	private boolean mPopupAllFlicksNumOn = false;

	/**
	 * Posted on down and removed by a move out of the center or by up; when it runs it marks the
	 * gesture ALL, which the move and up handlers check before going back to single-popup display.
	 */
	private final Runnable mLongPressTaskSymbolNum = new Runnable() {
		public void run() {
			Keyboard.Key dkey = mDownKey;
			AbstractENKeyboardView.FlickPopupWindowInfo[][] flicks = mFlicksSymbolNum;
			if( mFlickState == AbstractENKeyboardView.FlickState.ONE ){
				mKeyboardView.dismissCurrentFlick(false);
			}
			if( dkey == null || flicks == null ){
				return;
			}
			mFlickState = AbstractENKeyboardView.FlickState.ALL;
			if( mPopupAllFlicksNumOn ){
			} else {
				if( mPopupAllFlicksSymbolNumOn ){
					mKeyboardView.showPreview(dkey);
				} else if( mShowFlickNumOn ){
					try {
						final int index = getFlickIndex(dkey.codes[0]);
						if( index < 0 || flicks.length <= index ){
							return;
						}
						mKeyboardView.showAllFlicks(flicks[index], mShowFlickNumOn);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public SymbolEventProcessor(final AbstractENKeyboardView view) {
		super();
		mKeyboardView = view;
	}

	@Override
	public AbstractKeyboardView.ReturnProcess processActionDown(final int x, final int y, final Keyboard.Key downKey) {
		Logging.D(TAG, "processActionDown");
		// Each down resets direction and state so nothing from an earlier gesture carries over;
		// only keys passing isSymbolNumFlickKey start a flick.
		mDownKey = downKey;
		mDirection = AbstractKeyboardView.Direction.CENTER;
		mFlickState = AbstractENKeyboardView.FlickState.NONE;
		if( isSymbolNumFlickKey(downKey) ){
			mFlickState = AbstractENKeyboardView.FlickState.ONE;
			mDownX = x;
			mDownY = y;
			if( mPopupFlicksSymbolNumOn ){
				mKeyboardView.showPreview(downKey);
			}
			mKeyboardView.postDelayed(mLongPressTaskSymbolNum, LONG_PRESS_DELAY);
		} else {
			return AbstractKeyboardView.ReturnProcess.NONE;
		}
		// BREAK marks the event as taken by this processor; keys it does not handle get NONE.
		return AbstractKeyboardView.ReturnProcess.BREAK;
	}

	@Override
	public boolean processActionMove(final MotionEvent event) {
		if( mFlickState == AbstractENKeyboardView.FlickState.NONE ){
			return false;
		}

		final Keyboard.Key dkey = mDownKey;
		final int touchX = (int)event.getX();
		final int touchY = (int)event.getY()+0;
		// The direction comes from the down point, the current point and sMoveENRedundancy, the
		// value read from the flick_range_en preference.
		final int direction = theDirection(mDownX, mDownY, touchX, touchY, sMoveENRedundancy);
		mDirection = direction;
		// Back in the center, the directional popup is closed and the key preview is restored if
		// it had been removed.
		if( direction == AbstractKeyboardView.Direction.CENTER ){
			mKeyboardView.dismissCurrentFlick(false);
			if( mPopupFlicksSymbolNumOn
				&& mKeyboardView.mPreview.isShowing() == false ){
				mKeyboardView.showPreview(dkey);
			}
		} else {
			// Any move out of the center cancels the pending long-press switch.
			mKeyboardView.removeCallbacks(mLongPressTaskSymbolNum);
			if( dkey == null || dkey.codes == null ){
				return true;
			}
			if( isSymbolNumFlickKey(dkey) == false ){
				return true;
			}
			final int index = getFlickIndex(dkey.codes[0]);
			if( (index < 0 || mFlicksSymbolNum.length <= index)){
				return true;
			}

			// Leaving the show-all state calls showAllFlicks with false for the row and drops back
			// to ONE, so this runs once per gesture.
			if( mFlickState == AbstractENKeyboardView.FlickState.ALL ){
				mKeyboardView.showAllFlicks(mFlicksSymbolNum[index], false);
				mFlickState = AbstractENKeyboardView.FlickState.ONE;
			}
			AbstractENKeyboardView.FlickPopupWindowInfo flick;
			// A direction beyond the five slots of a row is ignored instead of throwing.
			try {
				flick = mFlicksSymbolNum[index][direction];
			} catch (ArrayIndexOutOfBoundsException e) {
				return true;
			}
			if( flick == null ){
				mDirection = AbstractKeyboardView.Direction.CENTER;
			}
			if( mPopupAllFlicksSymbolNumOn ){
				mKeyboardView.removePreview();
			}
			mKeyboardView.showFlick(flick, mShowFlickNumOn);
		}
		return true;
	}

	@Override
	public AbstractKeyboardView.ReturnProcess processActionUp(final int x, final int y, final Keyboard.Key downKey) {
		Logging.I(AbstractKeyboardView.class, "processActionUpNum");
		// Up always cancels the pending long press first, even for keys this processor does not
		// take.
		mKeyboardView.removeCallbacks(mLongPressTaskSymbolNum);
    	if( mPopupFlicksSymbolNumOn ){
    		mKeyboardView.removePreview();
    	}

    	final Keyboard.Key dkey = mDownKey;
    	// mDownKey is cleared before any early return so the next gesture never sees a stale key.
    	mDownKey = null;
    	final AbstractENKeyboardView.FlickState draw_mode = mFlickState;
    	if( isSymbolNumFlickKey(dkey) == false){
			return AbstractKeyboardView.ReturnProcess.NONE;
    	}
    	if( dkey == null || dkey.codes == null ){
    		return AbstractKeyboardView.ReturnProcess.BREAK;
    	}
    	// Direction is recomputed from the up position, so the final finger position picks the
    	// character. Example: code -2131 gives row 0; ending in column 3, the slot with the
    	// right-hand background, commits '…'.
    	final int direction = theDirection(mDownX, mDownY, x, y, sMoveENRedundancy);
		final int flickIndex = getFlickIndex(dkey.codes[0]);

    	if( draw_mode == AbstractENKeyboardView.FlickState.ALL ){
    		mKeyboardView.showAllFlicks(mFlicksSymbolNum[flickIndex], false);
    	} else {
    		mKeyboardView.dismissCurrentFlick(true);
    	}
    	if( isOnNumEvent(dkey, direction) == false ){
    		return AbstractKeyboardView.ReturnProcess.BREAK;
    	}
    	// 48 to 57 are the character codes of '0' to '9'.
    	if( direction == AbstractKeyboardView.Direction.CENTER && 48 <= dkey.codes[0] && dkey.codes[0] <= 57 ){
    		// A plain tap on a digit key is left to the normal key input
    		return AbstractKeyboardView.ReturnProcess.NONE;
    	}

    	mKeyboardView.setKeyInputStatus(true);
		char output;

		output = DIC_SYMBOL[flickIndex][direction];
		if( output == ' ' ){
			return AbstractKeyboardView.ReturnProcess.NONE;
		}

		{
			// Each committed character counts once for the keyboard and once as digit or symbol;
			// the '0' in row 1 counts as a digit.
			UserLog.addCount(UserLog.INDEX_SYMBOL_KEYBORD_UU);
			if( '0' <= output && output <= '9' ){
				UserLog.addCount(UserLog.INDEX_SYMBOL_KEYBORD_NUMUU);
			} else {
				UserLog.addCount(UserLog.INDEX_SYMBOL_KEYBORD_SYMBOLUU);
			}
		}

		mKeyboardView.commitInputChar(output);

		return AbstractKeyboardView.ReturnProcess.BREAK;
	}

	/*
	 * Check if the key,downKey,is a Number input key.
	 * 
	 * @param downKey Soft keyboard key information
	 * @return true if the key is a Number input key;false otherwise.
	 */
	private boolean isSymbolNumFlickKey(final Keyboard.Key downKey) {
		// Only non-null keys with codes, not flagged as function keys, and whose edge flags equal
		// EDGE_BOTTOM exactly qualify; null gives false.
		if( downKey == null || downKey.codes == null 
			|| downKey.functionKey || downKey.edgeFlags != Keyboard.EDGE_BOTTOM ){
			return false;
		}
		if( downKey != null && downKey.codes != null &&
			downKey.edgeFlags == Keyboard.EDGE_BOTTOM ){
			return true;
		}
		return false;
	}

	/**
	 * Maps a key code to a DIC_SYMBOL row: -2131 to 0, -2111 to 2, any other code to 1, so the
	 * result is always a valid row.
	 */
	private int getFlickIndex(int code) {
		switch (code) {
			case -2131:
				return 0;
			case -2111:
				return 2;
			default:
				return 1;
		}
	}

	private boolean isOnNumEvent(final Keyboard.Key downKey, final int direction) {
		return isFlickEN(direction, KeyPositionEN.LUR);
	}

	@Override
	public void onChangingKeyboard() {
		updateSymbolNumFlick();
	}

	/**
	 * Needs both createSymbolNumFlick and a key list from setKeyboard, else it does nothing. Each
	 * popup sits beside the key centre: left ends one long side before it, top ends one long side
	 * above, right starts at it, bottom starts below it, each centred across the short side.
	 * Example: key x 100, width 80, long side 60 gives left popup x = 100 + 40 - 60 = 80.
	 */
	private void updateSymbolNumFlick() {
		if( mFlicksSymbolNum == null ||
			mKeyList == null ){
			return;
		}
		final char[][] dic = DIC_SYMBOL;
		final Drawable left_bg = getFlickKey("flick_key_left_en");
		final Drawable right_bg = getFlickKey("flick_key_right_en");
		final Drawable bottom_bg = getFlickKey("flick_key_bottom_en");
		final Drawable top_bg = getFlickKey("flick_key_top_en");
		final List<Keyboard.Key> key_list = mKeyList;
		final Keyboard.Key[] keys = key_list.toArray(new Keyboard.Key[key_list.size()]);
		final int len = keys.length;
		// Keys mapping to the same row share one popup array, so the last such key in the list
		// sets its positions.
		for( int i=0; i<len ; i++ ){
			final Keyboard.Key key = keys[i];
			if( isSymbolNumFlickKey(key) ){
				final int index = getFlickIndex(key.codes[0]);
				final AbstractENKeyboardView.FlickPopupWindowInfo[] flicks = mFlicksSymbolNum[index];
				flicks[1].bgDrawable = left_bg;
				flicks[2].bgDrawable = top_bg;
				flicks[3].bgDrawable = right_bg;
				flicks[4].bgDrawable = bottom_bg;

				if( dic[index][1] != ' ' ){
					flicks[1].str = dic[index][1];
					int x = key.x + key.width/2 - mKeyboardView.mFlickLongSide;
					int y = key.y + key.height/2 - mKeyboardView.mFlickShortSide/2;
					flicks[1].x = x;
					flicks[1].y = y;
					flicks[1].isEnable = true;
				} else {
					flicks[1].isEnable = false;
				}
				if( dic[index][2] != ' ' ){
					flicks[2].str = dic[index][2];
					int x = key.x + key.width/2 - mKeyboardView.mFlickShortSide/2;
					int y = key.y + key.height/2 - mKeyboardView.mFlickLongSide;
					flicks[2].x = x;
					flicks[2].y = y;
					flicks[2].isEnable = true;
				} else {
					flicks[2].isEnable = false;
				}
				if( dic[index][3] != ' ' ){
					flicks[3].str = dic[index][3];
					int x = key.x + key.width/2;
					int y = key.y + key.height/2 - mKeyboardView.mFlickShortSide/2;
					flicks[3].x = x;
					flicks[3].y = y;
					flicks[3].isEnable = true;
				} else {
					flicks[3].isEnable = false;
				}
				if( dic[index][4] != ' ' ){
					flicks[4].str = dic[index][4];
					int x = key.x + key.width/2 - mKeyboardView.mFlickShortSide/2;
					int y = key.y + key.height/2;
					flicks[4].x = x;
					flicks[4].y = y;
					flicks[4].isEnable = true;
				} else {
					flicks[4].isEnable = false;
				}
			}
		}
	}

	@Override
	public void setKeyboard(final SimejiKeyboard keyboard, final boolean isSetDefState) {
		// Popup objects are built only on the first call; later keyboards reuse them and only get
		// strings, backgrounds and positions rewritten.
		if( mFlicksSymbolNum == null ){
			createSymbolNumFlick();
		}
		if( keyboard != null ){
			mKeyList = keyboard.getKeys();
			updateSymbolNumFlick();
		}
	}

	/**
	 * Slot 0 of each row stays null, which is why processActionMove checks for a null popup.
	 */
	private void createSymbolNumFlick() {
		mFlicksSymbolNum =
			new AbstractENKeyboardView.FlickPopupWindowInfo[DIC_SYMBOL.length][5];
		final Drawable left_bg = getFlickKey("flick_key_left_en");
		final Drawable right_bg = getFlickKey("flick_key_right_en");
		final Drawable bottom_bg = getFlickKey("flick_key_bottom_en");
		final Drawable top_bg = getFlickKey("flick_key_top_en");
		for( int i=0; i<mFlicksSymbolNum.length ; i++ ){
			final AbstractENKeyboardView.FlickPopupWindowInfo[] flicks = mFlicksSymbolNum[i];
			flicks[1] = new AbstractENKeyboardView.FlickPopupWindowInfo(
				1, left_bg, true );
			flicks[2] = new AbstractENKeyboardView.FlickPopupWindowInfo(
				2, top_bg, false );
			flicks[3] = new AbstractENKeyboardView.FlickPopupWindowInfo(
				3, right_bg, true );
			flicks[4] = new AbstractENKeyboardView.FlickPopupWindowInfo(
				4, bottom_bg, false );
		}
	}

	@Override
	public void setPreferences() {
		// The flick threshold comes from the preference, with the flick_redundancy dimension in
		// pixels as default.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mKeyboardView.getContext());
	    int flick_redundancy = mKeyboardView.getResources().getDimensionPixelSize(R.dimen.flick_redundancy);
	    sMoveENRedundancy = sp.getInt("flick_range_en", flick_redundancy);
	}

	@Override
	public boolean onLongPress(final Keyboard.Key key) {
		return false;
	}

}
