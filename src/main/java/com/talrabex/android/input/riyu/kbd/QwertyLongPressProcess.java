/*
 * Handles touches on the English QWERTY letter and punctuation keys: a plain press and release
 * commits the key's character (shifted when the view is shifted), while a long press opens a popup
 * row of alternatives that a horizontal slide walks through before release commits the highlighted
 * one. processActionDown records the key and start point. onLongPress builds the candidate list
 * from the secondary-character maps and accented-letter arrays and shows the popup.
 * processActionMove shifts the selection, and processActionUp commits and schedules the popup's
 * dismissal. The down key, selection index, candidate list and showing flag are shared by these
 * calls, which expect down, long press, move, up order.
 */
package com.talrabex.android.input.riyu.kbd;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.HashMap;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.theme.ThemeManager;

public class QwertyLongPressProcess extends AbstractEventProcessor {
	private Keyboard.Key mDownKey;
	/**
	 * Anchor for selection steps in the popup; unlike mDownX/mDownY it is moved to the current
	 * point after each step, so each further slide of sMoveENRedundancy pixels moves the selection
	 * one more entry.
	 */
	private int mMoveDownX;
	private int mMoveDownY;
	/**
	 * Set by onLongPress and cleared by processActionUp; while true, moves change the selection
	 * and release commits from mWords instead of the key code.
	 */
	private boolean mIsLongPopShowing = false;

	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, Character> KEY_UP_CHAR = new HashMap<Integer, Character>() {
		private static final long serialVersionUID = 1L;

		{
			put((int) 'q', '1');
			put((int) 'w', '2');
			put((int) 'e', '3');
			put((int) 'r', '4');
			put((int) 't', '5');
			put((int) 'y', '6');
			put((int) 'u', '7');
			put((int) 'i', '8');
			put((int) 'o', '9');
			put((int) 'p', '0');
			put((int) 'a', '@');
			put((int) 's', '#');
			put((int) 'd', '%');
			put((int) 'f', '・');
			put((int) 'g', '*');
			put((int) 'h', '+');
			put((int) 'j', '-');
			put((int) 'k', '_');
			put((int) 'l', '[');
			put((int) '\'', ']');
			put((int) ':', ']');
			put((int) '-', ']');
			put((int) 'z', '/');
			put((int) 'x', '(');
			put((int) 'c', ')');
			put((int) 'v', ':');
			put((int) 'b', ';');
			put((int) 'n', '~');
			put((int) 'm', '^');
			put((int) ',', '!');
			put((int) '.', '?');
			put((int) '@', '!');
			put((int) '/', '!');
			put((int) '!', ',');
			put((int) '?', '.');

		}
	};
	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, Character> KEY_UP_CHAR_CAPS = new HashMap<Integer, Character>() {
		private static final long serialVersionUID = 1L;

		{
			put((int) 'q', '1');
			put((int) 'w', '2');
			put((int) 'e', '3');
			put((int) 'r', '4');
			put((int) 't', '5');
			put((int) 'y', '6');
			put((int) 'u', '7');
			put((int) 'i', '8');
			put((int) 'o', '9');
			put((int) 'p', '0');
			put((int) 'a', '@');
			put((int) 's', '#');
			put((int) 'd', '%');
			put((int) 'f', '・');
			put((int) 'g', '*');
			put((int) 'h', '+');
			put((int) 'j', '-');
			put((int) 'k', '_');
			put((int) 'l', '[');
			put((int) '"', ']');
			put((int) ':', ']');
			put((int) '_', ']');
			put((int) 'z', '/');
			put((int) 'x', '(');
			put((int) 'c', ')');
			put((int) 'v', ':');
			put((int) 'b', ';');
			put((int) 'n', '~');
			put((int) 'm', '^');
			put((int) ',', '!');
			put((int) '.', '?');
			put((int) '@', '!');
			put((int) '/', '!');
			put((int) '!', ',');
			put((int) '?', '.');

		}
	};

	/**
	 * Accented and related letters appended to the popup by getSpecialAlphabet, shown in array
	 * order.
	 */
	private static final char EXA[] = new char[] { 'à', 'á', 'â', 'ã', 'ä', 'å','æ' };
	private static final char EXC[] = new char[] { 'ç' };
	private static final char EXE[] = new char[] { 'è', 'é', 'ê', 'ë', 'ð' };
	private static final char EXI[] = new char[] { 'ì', 'í', 'î', 'ï' };
	private static final char EXN[] = new char[] { 'ñ' };
	private static final char EXO[] = new char[] { 'ò', 'ó', 'ô', 'õ', 'ö','œ', 'ø' };
	private static final char EXS[] = new char[] { '§', 'ß' };
	private static final char EXT[] = new char[] { 'þ' };
	private static final char EXU[] = new char[] { 'ù', 'ú', 'û', 'ü' };
	private static final char EXY[] = new char[] { 'ý', 'ÿ' };

	/**
	 * Index into mWords of the highlighted candidate; onLongPress sets it and processActionMove
	 * keeps it within 0 to mWords.size() - 1.
	 */
	private int mCurSelected;
	protected PopupWindow mLongClickPreview;
	protected int mPreviewHeight;
	protected LinearLayout mPreviewContent;
	protected LinearLayout mLongClickPreviewContent;
	private ArrayList<Character> mWords;
	/**
	 * Keyboard view's position in its window, filled on the first popup show and reused for later
	 * ones.
	 */
	protected int[] mOffsetInWindow;
	/**
	 * Child text views of the popup layout, one per candidate slot; their count is fixed by the
	 * layout.
	 */
	protected TextView mTextViews[] ;

	public QwertyLongPressProcess(AbstractENKeyboardView keyboardView) {
		mKeyboardView = keyboardView;
		// Needs mKeyboardView assigned first, since the popup is inflated from its context and
		// attached to it.
		initQwertyPreview();
		mWords = new ArrayList<Character>();
	}

	/**
	 * Returns BREAK for a key without codes; otherwise records it as the down key and, only for
	 * QWERTY letter or punctuation keys, stores the start point and sets FlickState.ONE so later
	 * moves and the release are handled here.
	 */
	@Override
	public AbstractKeyboardView.ReturnProcess processActionDown(int x, int y, Keyboard.Key key) {
		if (key != null && key.codes != null) {
			mDownKey = key;
			mFlickState = AbstractENKeyboardView.FlickState.NONE;
			mDirection = AbstractKeyboardView.Direction.CENTER;
			// Cancels a dismiss still pending from the previous release so it cannot fire during
			// this press.
			mKeyboardView.removeCallbacks(mRunnable);
			if (isQwertyActionENKey(key)) {
				mDownX = x;
				mMoveDownX = x;
				mDownY = y;
				mMoveDownY = y;
				mFlickState = AbstractENKeyboardView.FlickState.ONE;
				mKeyboardView.setKeyInputStatus(true);
			}
		} else {
			return AbstractKeyboardView.ReturnProcess.BREAK;
		}
		return AbstractKeyboardView.ReturnProcess.NONE;
	}

	@Override
	public boolean processActionMove(MotionEvent me) {
		// Moves are ignored after release, which clears mDownKey, and for keys that never entered
		// FlickState.ONE.
		if (mDownKey == null || mDownKey.codes == null) {
			return false;
		}
		if (mFlickState == AbstractENKeyboardView.FlickState.NONE) {
			return false;
		}
		int x = (int) me.getX();
		int y = (int) me.getY();
		theDirection(mDownX, mDownY, x, y, sMoveENRedundancy);
		if (mIsLongPopShowing) {
			// move the selection in the long-press popup by direction relative to the last step
			int dir = super.theDirection(mMoveDownX, mMoveDownY, x, y, sMoveENRedundancy);
			// LEFT and RIGHT step one entry and re-anchor; any other direction leaves the
			// selection unchanged but still repaints it.
			if (dir == AbstractKeyboardView.Direction.LEFT) {
				mCurSelected--;
				// Clamped at both ends, so sliding past the first or last candidate keeps it
				// selected; mWords always holds at least the key's own character, so size() - 1 is
				// never negative.
				if (mCurSelected < 0)
					mCurSelected = 0;
				mMoveDownX = x;
				mMoveDownY = y;
			} else if (dir == AbstractKeyboardView.Direction.RIGHT) {
				mCurSelected++;
				if (mCurSelected > mWords.size() - 1)
					mCurSelected = mWords.size() - 1;
				mMoveDownX = x;
				mMoveDownY = y;
			}
			updatePreviewContent(mCurSelected);
			return true;
		} else {
			// Without a long-press popup any movement dismisses the popup if shown and reports the
			// move as unhandled.
			removeQwertyPreview();
			return false;
		}

	}
	/**
	 * Posted with a 100 ms delay on release so the popup stays briefly after the commit.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (null != mKeyboardView) {
				removeQwertyPreview();
			}
		}
	};

	public void delayedRemoveQwertyPreview() {
		mKeyboardView.postDelayed(mRunnable, 100);
	}

	@Override
	public AbstractKeyboardView.ReturnProcess processActionUp(int x, int y, Keyboard.Key key) {
		// Cleared before anything else so later moves and a late long-press callback for this key
		// are ignored.
		Keyboard.Key dkey = mDownKey;
		mDownKey = null;
		if (dkey != null && isQwertyActionENKey(dkey)) {
			mKeyboardView.postDelayed(mRunnable, 100);
			char inputchar = ' ';
			// Example: long-pressing unshifted 'o' and releasing without sliding commits '9', the
			// entry onLongPress selected.
			if (mIsLongPopShowing) {
				inputchar = mWords.get(mCurSelected);
				mIsLongPopShowing = false;
			} else {
				if (mKeyboardView.isShifted()) {
					inputchar = shiftChar((char) dkey.codes[0]);
				} else {
					inputchar = (char) dkey.codes[0];
				}
			}
			mKeyboardView.commitInputChar(inputchar);
			if (inputchar == ' ')
				return AbstractKeyboardView.ReturnProcess.NONE;
			return AbstractKeyboardView.ReturnProcess.BREAK;
		}
		return AbstractKeyboardView.ReturnProcess.NONE;
	}

	@Override
	public void onChangingKeyboard() {
	}

	/**
	 * Caches the new keyboard's key list; a null keyboard keeps the previous list.
	 */
	@Override
	public void setKeyboard(SimejiKeyboard keyboard, boolean isSetDefState) {
		if (keyboard != null) {
			mKeyList = keyboard.getKeys();
		}
	}

	/**
	 * Reads the slide threshold in pixels from the "flick_range_en" preference, defaulting to the
	 * flick_redundancy dimension; processActionMove passes it to theDirection as the minimum
	 * slide.
	 */
	@Override
	public void setPreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mKeyboardView.getContext());
		int flickRegion = mKeyboardView.getResources().getDimensionPixelSize(R.dimen.flick_redundancy);
		sMoveENRedundancy = sp.getInt("flick_range_en", flickRegion);
	}

	/**
	 * Opens the popup only for the same key object still held down and only for QWERTY keys.
	 * Candidate order and the initial selection depend on the key group.
	 */
	@Override
	public boolean onLongPress(Keyboard.Key key) {
		if (key == mDownKey && isQwertyActionENKey(key)) {
			UserLog.addCount(UserLog.INDEX_QWERTY_LONGCLICK);
			mIsLongPopShowing = true;
			mWords.clear();
			char oriChar = (char) key.codes[0];
			// A space marks "no secondary character" for the checks below.
			char upChar = (char) 32;
			if(mKeyboardView.isShifted()){
				Character i = KEY_UP_CHAR_CAPS.get(key.codes[0]);
				if(i!=null){
					upChar = i;
				}
			}else{
				Character i = KEY_UP_CHAR.get(key.codes[0]);
				if(i!=null){
					upChar = i;
				}
			}
			char shiftChar = shiftChar(oriChar);
				// For 'q' and 'a': secondary character, shifted form if it differs, then the key
				// itself, selecting index 0, which for unshifted 'q' is '1'.
				if (key.codes[0] == 'q' || key.codes[0] =='a') {
					if (upChar != (char) 32) {		//上面数字
						mWords.add(upChar);
					}
					if (shiftChar != oriChar) {
						mWords.add(shiftChar);
					}
					mWords.add(oriChar);
					mCurSelected = 0;
				}else if (key.codes[0] == 'p' ||key.codes[0] == '\''||key.codes[0] =='"'||key.codes[0] ==','||key.codes[0] =='.'||key.codes[0] =='/'
						||key.codes[0] =='@'||key.codes[0] =='!'||key.codes[0] =='?'||key.codes[0] ==':'||key.codes[0] =='_'||key.codes[0] =='-') {
				// For 'p' and the punctuation keys the secondary character goes last and is
				// selected when present, so unshifted 'p' ends with '0' highlighted and '?' ends
				// with '.'.
				if (shiftChar != oriChar) {
					mWords.add(shiftChar);
				}
				mWords.add(oriChar);
				if (upChar != (char) 32) {		//上面数字
					mWords.add(upChar);
				}
				mCurSelected = mWords.size() - 1;
				}else if (!(key.codes[0] == 'o' || key.codes[0] == 'i' || key.codes[0] == 'u')) {
					// Other letters except o, i and u: shifted form, secondary character, key
					// itself, selecting index 1 when the list has two or more, before any accents
					// appended below; unshifted 'e' gives the shifted form if different, '3', 'e',
					// then its accents.
					if (shiftChar != oriChar) {
						mWords.add(shiftChar);
					}
					if (upChar != (char) 32) {		//上面数字
						mWords.add(upChar);
					}
					mWords.add(oriChar);
					if(mWords.size()>1){
						mCurSelected = 1;
					}else{
						mCurSelected = 0;
					}
				}
			// 特殊符号
			char[] chars = getSpecialAlphabet(key);
			// getSpecialAlphabet returns an empty array for keys without accents, so nothing is
			// added for them.
			if (chars != null && chars.length > 0) {
				for (char c : chars) {
					mWords.add(c);
				}
			}
			// o, i and u list their accented letters first
			if (key.codes[0] == 'o' || key.codes[0] == 'i' || key.codes[0] == 'u') {
				// Example for unshifted 'o': seven accented letters, the shifted form if
				// different, '9', 'o'; size() - 2 then points at '9' either way, since o, i and u
				// all have a secondary character.
				if (shiftChar != oriChar) {
					mWords.add(shiftChar);
				}
				if (upChar != (char) 32) {		//上面数字
					mWords.add(upChar);
				}
				mWords.add(oriChar);
				mCurSelected = mWords.size() - 2;
			}
			showLongClickPreview(key, mCurSelected, mWords);
			return true;
		}
		return false;
	}

	private boolean isInputKey(Keyboard.Key key) {
		// True for codes 1 through 999 other than space.
		return (key != null && key.codes != null && key.codes[0] > 0 && key.codes[0] < 1000 && key.codes[0] != 32);
	}

	private boolean isQwertyActionENKey(Keyboard.Key key) {
		boolean result = false;
		if (key != null && key.codes != null) {
			// 97 to 122 are 'a' to 'z', so uppercase codes do not match; each listed punctuation
			// code is a key in at least one of the two maps.
			int code = key.codes[0];
			if ((97 <= code && code <= 122)||code =='"'||code == '\''||code==','||code=='.'||code=='/'||code=='@'||code=='!'
					||code=='?'||code==':'||code=='-'||code=='_') {
				result = true;
			}
		}
		return result;
	}

	private char[] getSpecialAlphabet(Keyboard.Key key) {
		char[] chars;
		int code = key.codes[0];
		switch (code) {
		case 'a':
			chars = EXA;
			break;
		case 'c':
			chars = EXC;
			break;
		case 'e':
			chars = EXE;
			break;
		case 'i':
			chars = EXI;
			break;
		case 'n':
			chars = EXN;
			break;
		case 'o':
			chars = EXO;
			break;
		case 's':
			chars = EXS;
			break;
		case 't':
			chars = EXT;
			break;
		case 'u':
			chars = EXU;
			break;
		case 'y':
			chars = EXY;
			break;
		default:
			chars = new char[0];
			break;
		}
		return chars;
	}

	private void initQwertyPreview() {
		mPreviewContent = (LinearLayout) View.inflate(mKeyboardView.getContext(), R.layout.keyboard_qwerty_key_preview,
				null);
		mPreviewHeight = mKeyboardView.getContext().getResources().getDimensionPixelSize(R.dimen.qwerty_preview_height);
		mLongClickPreview = new PopupWindow(mKeyboardView);
		// The popup hosts the long-click layout; mPreviewContent here serves as the context for
		// the theme background.
		mLongClickPreviewContent = (LinearLayout)View.inflate(mKeyboardView.getContext(), R.layout.keyboard_qwerty_longclick_preview, null);
		mLongClickPreview.setContentView(mLongClickPreviewContent);
		int count = mLongClickPreviewContent.getChildCount();
		mTextViews = new TextView[count];
		TextView tv = null;
		for(int i=0;i<count;i++){
			tv = (TextView)mLongClickPreviewContent.getChildAt(i);
			mTextViews[i] = tv;
		}
		mLongClickPreview.setBackgroundDrawable(null);
		// Not touchable, so touch events pass through to the keyboard view and slides keep
		// reaching processActionMove.
		mLongClickPreview.setTouchable(false);
		Drawable drawable =  ThemeManager.getInstance().getCurTheme().getPopupBackground(mPreviewContent.getContext());
		mPreviewContent.setBackgroundDrawable(drawable);
	}
	
	private void showLongClickPreview(Keyboard.Key key, int select, ArrayList<Character> words) {
		// Dismisses any popup first, so the show branch below places it anew at this key.
		removeQwertyPreview();
		PopupWindow previewPopup = mLongClickPreview;
		for(int i=0;i<mTextViews.length;i++){
			// Candidates beyond the number of text views are not displayed.
			if(i<words.size()){
				mTextViews[i].setVisibility(View.VISIBLE);
				mTextViews[i].setText(words.get(i)+"");
				if(i==select){
					mTextViews[i].setTextColor(mKeyboardView.getResources().getColor(R.color.keypop_color_selected));
				}else{
					mTextViews[i].setTextColor(mKeyboardView.getResources().getColor(R.color.keypop_color_nomal));
				}
			}else{
				mTextViews[i].setVisibility(View.GONE);
			}
		}
		
		mLongClickPreviewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Width is the measured row or the key width plus horizontal padding, whichever is larger;
		// height comes from qwerty_preview_height.
		int popupWidth = Math.max(mLongClickPreviewContent.getMeasuredWidth(), key.width
				+ mLongClickPreviewContent.getPaddingLeft() + mLongClickPreviewContent.getPaddingRight());
		final int popupHeight = mPreviewHeight;
		ViewGroup.LayoutParams lp = mLongClickPreviewContent.getLayoutParams();
		if (lp != null) {
			lp.width = popupWidth;
			lp.height = popupHeight;
		}
		Drawable drawable = ThemeManager.getInstance().getCurTheme().getPopupBackground(mPreviewContent.getContext());
		drawable.setBounds(0, 0, popupWidth, popupHeight); 
		mLongClickPreviewContent.setBackgroundDrawable(drawable);
		// Example: key.x 100, content padding 10, view padding 0 and width 200 give 100 - 10 + 0 -
		// 50 = 40 before the window offset; y places the popup popupHeight above the key's top.
		int popupPreviewOffsetX =  + key.x - mLongClickPreviewContent.getPaddingLeft() + mKeyboardView.getPaddingLeft();
		popupPreviewOffsetX -= popupWidth/4;
		int popupPreviewOffsetY = key.y - popupHeight;
		if (null == mOffsetInWindow) {
			mOffsetInWindow = new int[2];
			mKeyboardView.getLocationInWindow(mOffsetInWindow);
			int[] windowLocation = new int[2];
			mKeyboardView.getLocationOnScreen(windowLocation);
		}
		popupPreviewOffsetX += mOffsetInWindow[0];
		popupPreviewOffsetY += mOffsetInWindow[1];

		if (previewPopup.isShowing()) {
			previewPopup.update(popupPreviewOffsetX, popupPreviewOffsetY, popupWidth, popupHeight);
		}else{
			previewPopup.setWidth(popupWidth);
			previewPopup.setHeight(popupHeight);
			previewPopup.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, popupPreviewOffsetX, popupPreviewOffsetY);
		}
	}

	private void removeQwertyPreview() {
		if (mLongClickPreview.isShowing()) {
			mLongClickPreview.dismiss();
		}
	}
	
	/**
	 * Recolors only; texts and visibility stay as showLongClickPreview set them.
	 */
	private void updatePreviewContent(int select){
		for(int i=0;i<mTextViews.length;i++){
			if(i==select){
				mTextViews[i].setTextColor(mKeyboardView.getResources().getColor(R.color.keypop_color_selected));
			}else{
				mTextViews[i].setTextColor(mKeyboardView.getResources().getColor(R.color.keypop_color_nomal));
			}
		}
		
	}
}
