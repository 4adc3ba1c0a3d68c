/*
 * Drives the key preview popup and upward flick input for letter and punctuation keys on an
 * English QWERTY keyboard view. A press records the key and touch point, then shows a popup above
 * the key with its character, shifted when the view is shifted. Each move classifies the offset
 * from the press with theDirection against sMoveENRedundancy. Staying centered keeps the plain
 * preview; an upward move swaps in the alternate character from one of the two flick maps and
 * slides the popup up as its background fades; other directions dismiss it. Release commits the
 * chosen character and dismisses the popup after 100 ms.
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

import java.util.HashMap;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.theme.ThemeManager;

public class QwertyPreviewProcess extends AbstractEventProcessor {
	/**
	 * Gates every handler and starts true; nothing here clears it. When false, the down and up
	 * handlers return null and the move handler returns false.
	 */
	private boolean mPreviewOn = true;
	/**
	 * True while the popup shows a flicked-up alternate character, so a move back to center
	 * redraws the plain preview; press and release reset it to false.
	 */
	private boolean mIsShowedUp = false;

	/**
	 * Key recorded on press. Moves and release measure direction from mDownX and mDownY, which are
	 * set only for eligible keys, and release clears the key so later moves are ignored.
	 */
	protected Keyboard.Key mDownKey;
	protected int mDownX;
	protected int mDownY;

	protected AbstractENKeyboardView mKeyboardView;
	protected PopupWindow mQwertyPreview;
	protected LinearLayout mPreviewContent;
	protected TextView mQwertyPreviewText;
	protected int mPreviewHeight;
	private int mPopupPreviewX, mPopupPreviewY;
	/**
	 * Keyboard view's location in its window, fetched on the first preview and reused for every
	 * later popup placement.
	 */
	protected int[] mOffsetInWindow;
	/**
	 * Minimum movement passed to theDirection; it is 10 until setPreferences replaces it.
	 */
	protected int sMoveENRedundancy = 10;

	public QwertyPreviewProcess(AbstractENKeyboardView view) {
		mKeyboardView = view;
		initQwertyPreview();
	}

	public boolean isPreviewOn() {
		return mPreviewOn;
	}

	public boolean isShowedUp() {
		return mIsShowedUp;
	}

	@Override
	public void setKeyboard(SimejiKeyboard keyboard, boolean isSetDefState) {

	}

	/**
	 * Reads the flick range from the default shared preferences under flick_range_en, falling back
	 * to the flick_redundancy dimension when no value is stored.
	 */
	@Override
	public void setPreferences() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mKeyboardView.getContext());
		final int flick_redundancy = mKeyboardView.getResources().getDimensionPixelSize(R.dimen.flick_redundancy);
		sMoveENRedundancy = sp.getInt("flick_range_en", flick_redundancy);
	}

	@Override
	public void onChangingKeyboard() {

	}

	/**
	 * Alternate character committed by an upward flick while the view is not shifted. It is keyed
	 * by the key's first code as an Integer, so lookups with an int code autobox to a matching
	 * key. A key with no entry, such as the double quote, flicks to a space, which release treats
	 * as no input.
	 */
	@SuppressLint("UseSparseArrays")
	private final static HashMap<Integer, Character> KEY_UP_CHAR = new HashMap<Integer, Character>() {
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

	/**
	 * Alternate characters used while shifted. The map matches the unshifted one except that
	 * double quote and underscore map to the closing bracket in place of apostrophe and hyphen.
	 */
	@SuppressLint("UseSparseArrays")
	private final static HashMap<Integer, Character> KEY_UP_CHAR_CAPS = new HashMap<Integer, Character>() {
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
	 * Builds the non-touchable popup once around the inflated preview layout. The popup's own
	 * background is null, so only the content's themed drawable shows.
	 */
	private void initQwertyPreview() {
		mQwertyPreview = new PopupWindow(mKeyboardView);
		mPreviewContent = (LinearLayout) View.inflate(mKeyboardView.getContext(), R.layout.keyboard_qwerty_key_preview, null);

		mQwertyPreview.setContentView(mPreviewContent);
		mQwertyPreviewText = (TextView) mPreviewContent.findViewById(R.id.qwerty_preview_text1);

		mQwertyPreview.setTouchable(false);
		mQwertyPreview.setBackgroundDrawable(null);

		mPreviewHeight = mKeyboardView.getContext().getResources().getDimensionPixelSize(R.dimen.qwerty_preview_height);
		Drawable popupBg = ThemeManager.getInstance().getCurTheme().getPopupBackground(mPreviewContent.getContext());
		mPreviewContent.setBackgroundDrawable(popupBg);
	}

	/**
	 * Maps upward travel to a background alpha between 100 and 255, relative to the popup's
	 * current height. With a 100 px popup, diffY 0 gives rate 0 and alpha 255. diffY 65 gives rate
	 * 0.65; 0.65 * 155 / 1.3 truncates to 77, so alpha is 177. diffY 130 or more gives 100.
	 */
	private int getBackgroundAlpha(int diffY) {
		int alpha;
		float moveRate = (float)diffY / (float)mQwertyPreview.getHeight();
		if (moveRate >= 1.3) {
			alpha = 100;
		} else {
			alpha = (int) ((1.3 - moveRate) * 155 / 1.3) + 100;
			if (alpha >= 255) {
				alpha = 255;
			}
		}
		return alpha;
	}

	/**
	 * Dismisses the popup only when it is showing, and clears the text tag that showQwertyPreview
	 * compares against the key.
	 */
	private void removeQwertyPreview() {
		if (mQwertyPreview == null) {
			return;
		}
		if (mQwertyPreview.isShowing()) {
			mQwertyPreview.dismiss();
			mQwertyPreviewText.setTag(null);
		}
	}

	/**
	 * Posted removal, cancelled on each press of a key with codes so that a pending dismissal from
	 * the previous key cannot close the new preview.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mKeyboardView != null) {
				removeQwertyPreview();
			}
		}
	};

	/**
	 * Schedules removal 100 ms later through the same runnable that a press cancels.
	 */
	public void delayedRemoveQwertyPreview() {
		mKeyboardView.postDelayed(mRunnable, 100);
	}

	/**
	 * Shows or repositions the popup above the key with showChar in black on the themed popup
	 * background. This also undoes the flick-up styling set by updatePreviewPosition.
	 */
	private void showQwertyPreview(final Keyboard.Key key, char showChar) {
		if (key == null) {
			return;
		}
		if (mQwertyPreviewText.getTag() == key) {
			return;
		}
		if (!mPreviewOn) {
			return;
		}

		final PopupWindow previewPopup = mQwertyPreview;
		mQwertyPreviewText.setText(String.valueOf(showChar));

		mQwertyPreviewText.setTextColor(mKeyboardView.getResources().getColor(R.color.keytop_color_black));

		mPreviewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		// Width is the larger of the content's natural width and the key width plus the content's
		// horizontal padding, so the text area spans at least the key. Height is the fixed preview
		// dimension.
		final int popupWidth = Math.max(mPreviewContent.getMeasuredWidth(), key.width + mPreviewContent.getPaddingLeft()
				+ mPreviewContent.getPaddingRight());
		final int popupHeight = mPreviewHeight;
		final ViewGroup.LayoutParams lp = mPreviewContent.getLayoutParams();
		if (lp != null) {
			lp.width = popupWidth;
			lp.height = popupHeight;
		}
		Drawable popupBg = ThemeManager.getInstance().getCurTheme().getPopupBackground(mPreviewContent.getContext());
		popupBg.setBounds(0, 0, popupWidth, popupHeight);
		mPreviewContent.setBackgroundDrawable(popupBg);

		// Shifts left by the content padding so the text area lines up with the key, and lifts the
		// popup by its full height so its bottom edge meets the key's top. For key.x 100, content
		// padding 8 and view padding 4, x is 96; for key.y 200 and height 120, y is 80, before the
		// window offset is added.
		mPopupPreviewX = key.x - mPreviewContent.getPaddingLeft() + mKeyboardView.getPaddingLeft();
		mPopupPreviewY = key.y - popupHeight;

		// Computed once and cached, so later changes in the view's window position are not picked
		// up.
		if (mOffsetInWindow == null) {
			mOffsetInWindow = new int[2];
			mKeyboardView.getLocationInWindow(mOffsetInWindow);
			int[] mWindowLocation = new int[2];
			mKeyboardView.getLocationOnScreen(mWindowLocation);
		}

		mPopupPreviewX += mOffsetInWindow[0];
		mPopupPreviewY += mOffsetInWindow[1];

		// A showing popup is moved and resized in place; otherwise it is sized first and then
		// shown at the window coordinates.
		if (previewPopup.isShowing()) {
			previewPopup.update(mPopupPreviewX, mPopupPreviewY, popupWidth, popupHeight);
		} else {
			previewPopup.setWidth(popupWidth);
			previewPopup.setHeight(popupHeight);
			previewPopup.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, mPopupPreviewX, mPopupPreviewY);
		}
		mQwertyPreviewText.setVisibility(View.VISIBLE);
	}

	/**
	 * Restyles the popup for an upward flick: flick-up background faded by getBackgroundAlpha,
	 * white text with the alternate character, and the popup raised by diffY above the position
	 * saved by showQwertyPreview.
	 */
	private void updatePreviewPosition(String updateText, int diffX, int diffY) {
		Drawable drawable = ThemeManager.getInstance().getCurTheme().getFlickUpBackground(mKeyboardView.getContext());
		drawable.setAlpha(getBackgroundAlpha(diffY));
		mPreviewContent.setBackgroundDrawable(drawable);

		mQwertyPreviewText.setText(updateText);

		mQwertyPreviewText.setTextColor(mKeyboardView.getResources().getColor(R.color.keytop_color_white));

		// Width and height of -1 keep the popup's current size.
		mQwertyPreview.update(mPopupPreviewX, mPopupPreviewY - diffY, -1, -1);
	}

	/**
	 * Returns null when previews are off and BREAK for a null key or one without codes. For an
	 * eligible key it shows a preview and returns BREAK; for other keys it returns NONE.
	 */
	@Override
	public AbstractKeyboardView.ReturnProcess processActionDown(int x, int y, Keyboard.Key key) {
		AbstractKeyboardView.ReturnProcess process = null;
		if (mPreviewOn == false) {
			process = null;
		} else if (key == null || key.codes == null) {
			process = AbstractKeyboardView.ReturnProcess.BREAK;
		} else {
			mIsShowedUp = false;
			// Cancels a pending delayed removal from the previous release before this key's
			// preview is shown.
			mKeyboardView.removeCallbacks(mRunnable);
			mDownKey = key;
			mDirection = AbstractKeyboardView.Direction.CENTER;

			if (isQwertyActionENKey(key)) {
				mKeyboardView.setKeyInputStatus(true);
				char showChar = (char) key.codes[0];
				mDownX = x;
				mDownY = y;
				if (mKeyboardView.isShifted()) {
					showChar = shiftChar(showChar);
				}
				showQwertyPreview(key, showChar);
				process = AbstractKeyboardView.ReturnProcess.BREAK;
			} else {
				process = AbstractKeyboardView.ReturnProcess.NONE;
			}
		}
		return process;
	}

	/**
	 * Eligible keys have a first code that is a lowercase letter or one of the listed punctuation
	 * marks. Only these get a preview, flick handling and committed input here.
	 */
	private boolean isQwertyActionENKey(final Keyboard.Key key) {
		boolean result = false;
		if ((key != null) && (key.codes != null)) {
			int code = key.codes[0];
			if (('a' <= code && code <= 'z') || code == '"' || code == '\'' || code == ',' || code == '.' || code == '/'
					|| code == '@' || code == '!' || code == '?' || code == ':' || code == '_' || code == '-') {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns true while an eligible pressed key stays centered or is flicked up. It returns false
	 * when previews are off, no key is down or the key is not eligible. Any other direction also
	 * returns false and dismisses the popup.
	 */
	@Override
	public boolean processActionMove(MotionEvent me) {
		boolean handled = true;
		if (!mPreviewOn) {
			handled = false;
		} else if (mDownKey == null || mDownKey.codes == null) {
			handled = false;
		} else if (isQwertyActionENKey(mDownKey)) {
			final Keyboard.Key dkey = mDownKey;
			final int keyCode = dkey.codes[0];
			final int touchX = (int) me.getX();
			final int touchY = (int) me.getY();
			final int direction = theDirection(mDownX, mDownY, touchX, touchY, sMoveENRedundancy);
			mDirection = direction;

			char showChar = ' ';
			if (direction == AbstractKeyboardView.Direction.CENTER) {
				if (mKeyboardView.isShifted()) {
					showChar = shiftChar((char) keyCode);
				} else {
					showChar = (char) keyCode;
				}
				// Redraws the plain preview when the popup was dismissed or is still styled for a
				// flick; otherwise the current popup is left alone.
				if (!mQwertyPreview.isShowing() || mIsShowedUp) {
					showQwertyPreview(dkey, showChar);
					mIsShowedUp = false;
				}
			} else if (direction == AbstractKeyboardView.Direction.UP) {
				// Without a map entry, showChar stays a space.
				Character character;
				if (mKeyboardView.isShifted()) {
					character = KEY_UP_CHAR_CAPS.get(keyCode);
					if (character != null) {
						showChar = character;
					}
				} else {
					character = KEY_UP_CHAR.get(keyCode);
					if (character != null) {
						showChar = character;
					}
				}
				// The popup is shown first if needed, because updatePreviewPosition relies on the
				// position saved by showQwertyPreview.
				if (!mQwertyPreview.isShowing()) {
					showQwertyPreview(dkey, showChar);
				}
				mIsShowedUp = true;
				updatePreviewPosition(String.valueOf(showChar), Math.abs(touchX - mDownX), Math.abs(touchY - mDownY));
			} else {
				removeQwertyPreview();
				handled = false;
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onLongPress(Keyboard.Key key) {
		return false;
	}

	/**
	 * Commits the plain character for a centered or downward release, or the mapped alternate for
	 * an upward one, and returns BREAK. Any other direction, or a missing mapping, leaves a space
	 * and returns NONE without committing.
	 */
	@Override
	public AbstractKeyboardView.ReturnProcess processActionUp(int x, int y, Keyboard.Key key) {
		AbstractKeyboardView.ReturnProcess process = null;
		if (!mPreviewOn) {
			return process;
		}
		final Keyboard.Key dkey = mDownKey;
		// Cleared before the eligibility check, so moves after release find no down key; a release
		// with no recorded key returns NONE.
		mDownKey = null;
		mIsShowedUp = false;

		if (isQwertyActionENKey(dkey)) {
			// Removal is delayed, so the last preview stays up for 100 ms after the commit.
			mKeyboardView.postDelayed(mRunnable, 100);

			final int direction = theDirection(mDownX, mDownY, x, y, sMoveENRedundancy);
			char inputChar = ' ';
			if (direction == AbstractKeyboardView.Direction.CENTER || direction == AbstractKeyboardView.Direction.DOWN) {
				if (mKeyboardView.isShifted()) {
					inputChar = shiftChar((char) dkey.codes[0]);
				} else {
					inputChar = (char) dkey.codes[0];
				}
			} else if (direction == AbstractKeyboardView.Direction.UP) {
				// The flick count is recorded even when the key has no alternate mapping.
				UserLog.addCount(UserLog.INDEX_QWERTY_FLICK);
				Character character;
				if (mKeyboardView.isShifted()) {
					character = KEY_UP_CHAR_CAPS.get(dkey.codes[0]);
					if (character != null) {
						inputChar = character;
					}
				} else {
					character = KEY_UP_CHAR.get(dkey.codes[0]);
					if (character != null) {
						inputChar = character;
					}
				}
			}
			if (inputChar == ' ') {
				process = AbstractKeyboardView.ReturnProcess.NONE;
			} else {
				mKeyboardView.commitInputChar(inputChar);
				process = AbstractKeyboardView.ReturnProcess.BREAK;
			}
		} else {
			process = AbstractKeyboardView.ReturnProcess.NONE;
		}
		return process;
	}
}
