/*
 * Turns touches on the eleven English flick keys into committed characters. processActionDown
 * records the touched key and point, optionally shows a preview and schedules mLongPressTaskEN.
 * processActionMove and processActionUp measure the direction from that point with the threshold
 * sMoveENRedundancy. Move shows the matching popup; up commits the character from DIC_EN.
 * setKeyboard must run before touches: it builds the popup table mFlicksEN once and positions it
 * around each key. mFlickState is shared by the touch handlers and the long-press task: NONE, then
 * ONE on down, then ALL once all popups are shown.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SimejiSoftKeyboard;
import com.talrabex.android.input.riyu.util.Logging;

import java.util.List;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;

public class EnFlickEventProcessor extends AbstractEventProcessor {

	private static final String TAG = "EnFlickEventProcessor";
	
	//Flick関連
	private boolean mPopupAllFlicksEnOn;
	/**
	 * When set, the long-press task shows only a preview and the flick popups are not drawn.
	 */
	private boolean mPopupFlicksEnOn;
	protected boolean mShowFlickEnOn = true;
	/**
	 * Indexed [row][direction]. Column 0 (center) is never allocated, and only columns 1 to 4 hold
	 * popups.
	 */
	private AbstractENKeyboardView.FlickPopupWindowInfo[][] mFlicksEN;
	
	// キーコード 2000 + 行番号 に対応する文字 (中央, 左, 上, 右, 下)
	private static final char[][] DIC_EN =
	{
		{'\'','(','0',')','\''},
		{'@','/',':','&','1'},
		{'a','b','c','_','2'},
		{'d','e','f','-','3'},
		{'g','h','i','#','4'},
		{'j','k','l','\'','5'},
		{'m','n','o',' ','6'},
		{'p','q','r','s','7'},
		{'t','u','v','"','8'},
		{'w','x','y','z','9'},
		{',','.','?','!',','},
	};

	public EnFlickEventProcessor(AbstractENKeyboardView keyboardView) {
		super();
		
		mKeyboardView = keyboardView;
	}

	public AbstractKeyboardView.ReturnProcess processActionDown(int x, int y, Keyboard.Key key) {
		Logging.I(AbstractKeyboardView.class, "processActionDownEN");
		
		// State is reset on every down, so a flick left over from an earlier touch cannot affect
		// this one.
		mDownKey = key;
		mDirection = AbstractKeyboardView.Direction.CENTER;
		mFlickState = AbstractENKeyboardView.FlickState.NONE;
		
		AbstractKeyboardView.ReturnProcess process;
		if (isSimejiActionENKey(key)) {
			mFlickState = AbstractENKeyboardView.FlickState.ONE;
			mDownX = x;
			mDownY = y;
			
			if (mPopupFlicksEnOn) {
				Logging.D("EnFlickEventProcessor", "processActionDown");
				mKeyboardView.showPreview(key);
			}
						
			// The timer is cancelled by leaving the center in processActionMove or by lifting. All
			// popups therefore appear only if the finger stays near the down point for
			// LONG_PRESS_DELAY.
			mKeyboardView.postDelayed(mLongPressTaskEN, LONG_PRESS_DELAY);
			// BREAK tells the caller that this event was consumed; NONE lets other handling
			// proceed.
			process = AbstractKeyboardView.ReturnProcess.BREAK;
		}
		else {
			process = AbstractKeyboardView.ReturnProcess.NONE;
		}
		return process;
	}
	
	public boolean processActionMove(MotionEvent me) {
		
		// Returns false only when no flick is in progress, which means the down was not on an
		// English flick key.
		boolean ret = true;
		
		if (mFlickState != AbstractENKeyboardView.FlickState.NONE) {
						
			Keyboard.Key dkey = mDownKey;
			int x = (int) me.getX();
			final int rawHeight = 0;
			int y = (int) me.getY() + rawHeight;
			int direction = theDirection(mDownX, mDownY, x, y, sMoveENRedundancy);
			mDirection = direction;
			if (direction == AbstractKeyboardView.Direction.CENTER) {
				// Moving back to the center hides the directional popup and restores the preview
				// if that preference is on.
				mKeyboardView.dismissCurrentFlick(false);
				if (mPopupFlicksEnOn && !mKeyboardView.mPreview.isShowing()) {
					mKeyboardView.showPreview(dkey);
				}
			}
			else {
				mKeyboardView.removeCallbacks(mLongPressTaskEN);
				
				if (dkey == null || dkey.codes == null) {
					return ret;
				}
				
				int index = maskedCodeEN(dkey.codes[0]);
				
				if (0 <= index && index < mFlicksEN.length) {
					// If the long press had already shown all popups, leaving the center hides
					// them and falls back to single-popup mode.
					if (mFlickState == AbstractENKeyboardView.FlickState.ALL) {
						mKeyboardView.showAllFlicks(mFlicksEN[index], false);
						mFlickState = AbstractENKeyboardView.FlickState.ONE;
					}
								
					AbstractENKeyboardView.FlickPopupWindowInfo flick;
					try {
						flick = mFlicksEN[index][direction];
					}
					catch(ArrayIndexOutOfBoundsException e) {
						return ret;
					}
					// A missing popup makes the recorded direction count as the center.
					if (flick == null) {
						mDirection = AbstractKeyboardView.Direction.CENTER;
					}
					if (mPopupAllFlicksEnOn) {
						mKeyboardView.removePreview();
					}

					mKeyboardView.showFlick(flick, mShowFlickEnOn);
					
				}
			}
			
		} else {
			ret = false;
		}
		return ret;
	
	}
	
	public AbstractKeyboardView.ReturnProcess processActionUp(int x, int y, Keyboard.Key key) {
		Logging.I(AbstractKeyboardView.class, "processActionUpEN");
		
		// mDownKey is cleared below as well, so a long-press task that still runs finds no key and
		// returns early.
		mKeyboardView.removeCallbacks(mLongPressTaskEN);
		
		if (mPopupFlicksEnOn) {
			mKeyboardView.removePreview();
		}
			
		Keyboard.Key dkey = mDownKey;
		mDownKey = null;
		AbstractKeyboardView.ReturnProcess rt = AbstractKeyboardView.ReturnProcess.BREAK;
		AbstractENKeyboardView.FlickState flickState = mFlickState;
		
		if (isSimejiActionENKey(dkey)) {
			if (dkey != null && dkey.codes != null) {
				int direction = theDirection(mDownX, mDownY, x, y, sMoveENRedundancy);				
				int index = maskedCodeEN(dkey.codes[0]);

				// Hides whichever popups are showing: all of them after a long press, otherwise
				// the single current one.
				if (flickState == AbstractENKeyboardView.FlickState.ALL) {
					mKeyboardView.showAllFlicks(mFlicksEN[index], false);
				}
				else {
					mKeyboardView.dismissCurrentFlick(true);
				}
				
				// Whether a direction is accepted depends on the key's position class. As an
				// example, code 2003 is FULL, and an upward flick takes DIC_EN[3][2], which is
				// 'f'.
				if (isOnEvent(dkey, direction)) {
					char ch = DIC_EN[index][direction];
					// Rows 0, 1 and 10 are never shifted.
					if (mKeyboardView.isShifted() && (index != 0) && (index !=1) && (index!=10)) {		//記号キーはシフトしない。
						ch = shiftChar(ch);
					}
					
					mKeyboardView.commitInputChar(ch);
				}
				
			}
		}
		else if ( isSimejiActionENKey(key)) {
			// BREAK のまま
		}
		else {
			rt = AbstractKeyboardView.ReturnProcess.NONE;
		}
		return rt;
	}
	
	/**
	 * Repositions the popups using the key list stored by setKeyboard.
	 */
	public void onChangingKeyboard() {
		updateEnFlick();
	}
	
	
	public void setKeyboard(SimejiKeyboard keyboard, boolean isSetDefState)
	{
		// The table is created only once; later keyboards only move and relabel the existing
		// popups.
		if (mFlicksEN == null) {
			createEnFlick();
		}
		
		if (keyboard != null) {
			mKeyList = keyboard.getKeys();
			updateEnFlick();
		}
	}

	/**
	 * Only the first key code is checked. A null key or a null code array is not an action key.
	 */
	private boolean isSimejiActionENKey(Keyboard.Key key) {
		boolean isAction = false;
		if (key != null && key.codes != null)
		{
			int code = key.codes[0];
			if (SimejiSoftKeyboard.KEYCODE_SIMEJI_EN0 <= code && code <= SimejiSoftKeyboard.KEYCODE_SIMEJI_EN10) {
				isAction = true;
			}
		}
		return isAction;
	}
	
	/**
	 * Converts a code into a DIC_EN row. By the table's comment, 2000 maps to row 0 and 2010 to
	 * row 10.
	 */
	private int maskedCodeEN(int code) {
		return code - SimejiSoftKeyboard.KEYCODE_SIMEJI_EN0;
	}
	
	private boolean isOnEvent(Keyboard.Key downKey, int direction)
	{
		KeyPositionEN position = theKeyPositionEN(downKey);
		return isFlickEN(direction, position);
	}
	
	/**
	 * Codes with no listed case fall to NONE, and isFlickEN then decides whether the direction
	 * counts.
	 */
	private final KeyPositionEN theKeyPositionEN(Keyboard.Key key)
	{
		KeyPositionEN position;
		if (key == null || key.codes == null || ( !isSimejiActionENKey(key))) {
			position = KeyPositionEN.NONE;
		}
		else {
			switch(key.codes[0]) {
				case -201:
				case -207:
				case -209:
				case -210:
				case -211:
				case 2001:
				case 2002:
				case 2003:
				case 2004:
				case 2005:
				case 2007:
				case 2008:
				case 2009:
					//全方向有効
					position = KeyPositionEN.FULL;
					break;
				case -202:
				case -203:
				case -204:
				case -205:
				case -206:
				case -208:
				case 2006:
					position = KeyPositionEN.LUD;
					break;
				case 2000:
				case 2010:
					position = KeyPositionEN.LUR;
					break;
				default:
				//その他は無効
					position = KeyPositionEN.NONE;
					break;
			}
		}
		
		return position;
	}
	
	/**
	 * Does nothing until both the table and the key list exist.
	 */
	private void updateEnFlick() {
				
		if ((mFlicksEN == null) || (mKeyList == null))
		{
			return;
		}
		
		char[][] dic = DIC_EN;
		// Popup [0][1] serves as a check that createEnFlick has filled the table.
		if (mFlicksEN == null || mFlicksEN[0][1] == null)
		{
			return;
		}
		
		Drawable left_bg = getFlickKey("flick_key_left_en");
		Drawable right_bg = getFlickKey("flick_key_right_en");
		Drawable bottom_bg = getFlickKey("flick_key_bottom_en");
		Drawable top_bg = getFlickKey("flick_key_top_en");
		AbstractENKeyboardView.FlickPopupWindowInfo[] flicks;
		
		List<Keyboard.Key> keyList = mKeyList;
		Keyboard.Key[] keys = keyList.toArray(new Keyboard.Key[keyList.size()]);
		for (Keyboard.Key key : keys)
		{	

			if (isSimejiActionENKey(key)) {
				int index = maskedCodeEN(key.codes[0]);
			

			flicks = mFlicksEN[index];
			flicks[1].bgDrawable = left_bg;
			flicks[2].bgDrawable = top_bg;
			flicks[3].bgDrawable = right_bg;
			flicks[4].bgDrawable = bottom_bg;
			if (dic[index][1] != ' ')
			{
				flicks[1].str = dic[index][1];
				// Each popup is placed against the key center. For a key at (0,0) that is 100 wide
				// and 80 high, with mFlickLongSide 60 and mFlickShortSide 40, the results are:
				// left (-10,20), top (30,-20), right (50,20), bottom (30,40).
				flicks[1].x = key.x + key.width / 2 - mKeyboardView.mFlickLongSide;
				flicks[1].y = key.y + key.height / 2-mKeyboardView.mFlickShortSide/2;
				flicks[1].isEnable = true;
			}
			else {
				flicks[1].isEnable = false;
			}
			if (dic[index][2] != ' ')
			{
				flicks[2].str = dic[index][2];
				flicks[2].x = key.x + key.width / 2 -  mKeyboardView.mFlickShortSide/2;
				flicks[2].y = key.y + key.height / 2 - mKeyboardView.mFlickLongSide;
				flicks[2].isEnable = true;
			}
			else {
				flicks[2].isEnable = false;
			}
			if (dic[index][3] != ' ')
			{
				flicks[3].str = dic[index][3];
				flicks[3].x = key.x + key.width / 2;
				flicks[3].y = key.y + key.height / 2 - mKeyboardView.mFlickShortSide/2;
				flicks[3].isEnable = true;
			}
			else {
				flicks[3].isEnable = false;
			}
			if (dic[index][4] != ' ')
			{
				flicks[4].str = dic[index][4];
				flicks[4].x = key.x + key.width / 2 -  mKeyboardView.mFlickShortSide/2;
				flicks[4].y = key.y + key.height / 2;
				flicks[4].isEnable = true;
			}
			else {
				flicks[4].isEnable = false;
			}
			
			}
			
		}
	}

	private void createEnFlick()
	{
		// Eleven rows match DIC_EN, and five columns are indexed by direction.
		mFlicksEN = new AbstractENKeyboardView.FlickPopupWindowInfo[11][5];
		
		Drawable left_bg = getFlickKey("flick_key_left_en");
		Drawable right_bg = getFlickKey("flick_key_right_en");
		Drawable bottom_bg = getFlickKey("flick_key_bottom_en");
		Drawable top_bg = getFlickKey("flick_key_top_en");
		AbstractENKeyboardView.FlickPopupWindowInfo[] flicks;
		
		for (int index = 0; index < 11; index++)
		{
			flicks = mFlicksEN[index];
			flicks[1] = new AbstractENKeyboardView.FlickPopupWindowInfo(1, left_bg, true);
			flicks[2] = new AbstractENKeyboardView.FlickPopupWindowInfo(2, top_bg, false);
			flicks[3] = new AbstractENKeyboardView.FlickPopupWindowInfo(3, right_bg, true);
			flicks[4] = new AbstractENKeyboardView.FlickPopupWindowInfo(4, bottom_bg, false);
		}	
	}
	
	//---------------------------------
	//各自のPreferenceを読み込み
	//---------------------------------
	public void setPreferences() {
		// Must run before touches, because sMoveENRedundancy is the distance threshold used in
		// both the move and up handlers.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mKeyboardView.getContext());
		
		mShowFlickEnOn = sp.getBoolean("show_flick_en", true);
		mPopupFlicksEnOn = sp.getBoolean("popup_flicks_en", false);
		mPopupAllFlicksEnOn = sp.getBoolean("popup_all_flicks_en", false);
		
		int FLICK_REDUNDANCY = mKeyboardView.getResources().getDimensionPixelSize(R.dimen.flick_redundancy);
		// The default flick range comes from a dimension resource in pixels.
		sMoveENRedundancy = sp.getInt("flick_range_en", FLICK_REDUNDANCY);
		
	}
	
	/**
	 * Always returns false; long presses on flick keys are handled by mLongPressTaskEN instead.
	 */
	public boolean onLongPress(Keyboard.Key key) {
		return false;
	}

	//ロングプレス用の関数
	private final Runnable mLongPressTaskEN = new Runnable() {
		public void run() {
			
			Keyboard.Key dkey = mDownKey;
			AbstractENKeyboardView.FlickPopupWindowInfo[][] flicks = mFlicksEN;

			// In ONE state the single popup is hidden before all of them are shown.
			if (mFlickState == AbstractENKeyboardView.FlickState.ONE) {
				mKeyboardView.dismissCurrentFlick(false);
			}
			
			if ((dkey == null) || (flicks == null)) {
				return;
			}
			
			// The state is set to ALL even when no popups are drawn, so the move and up handlers
			// treat the key as long-pressed.
			mFlickState = AbstractENKeyboardView.FlickState.ALL;
			
			// With per-flick previews on, the long press changes only the state. Otherwise it
			// shows either the preview or all popups, depending on the preferences.
			if (!mPopupFlicksEnOn) {
				if (mPopupAllFlicksEnOn) {
					mKeyboardView.showPreview(dkey);							
				}
				else if (mShowFlickEnOn){
					try {
						int index = maskedCodeEN(dkey.codes[0]);
						
						if (0 <= index && index < flicks.length) {
							mKeyboardView.showAllFlicks(flicks[index], mShowFlickEnOn);
						}
					}
					catch(NullPointerException npe) {
						npe.printStackTrace();
					}
				}
			}
		}
	};
	
}
