/*
 * Shows directional flick popups for the English-side keyboards and hands touch handling to an
 * event processor chosen for each keyboard. mCurrFlicks holds one popup per direction.
 * updateFlickPopupWindow creates or refreshes a slot from a FlickPopupWindowInfo, showFlick shows
 * one direction's popup and tracks it in mShowingFlick, showAllFlicks shows every enabled slot,
 * and the dismiss methods close them. setKeyboard closes the old popups, starts a fresh array and
 * installs the processor whose mode test matches first. Detaching closes every popup before the
 * parent detaches.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import jp.obdanor.internation.keyboard.KeyboardManager;
import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.theme.ThemeManager;

public abstract class AbstractENKeyboardView extends AbstractKeyboardView {
    private static final String TAG = "AbstractENKeyboardView";

    /** Length of a flick popup along its flick direction */
    public int mFlickLongSide = 100;
    
    /** Length of a flick popup across its flick direction */
    public int mFlickShortSide = 54;
    
    protected static final int ZERO = 0;
    protected static final int FLICKS = 5;
    protected static final int TERMINATE = 10;
    protected static final long LONG_PRESS_DELAY = 200;
    protected static final OpenWnnSimejiEvent BREAK_TOGGLE_MODE_EVENT = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.BREAK_TOGGLE_MODE);
    
    protected FlickPopupWindowInfo[] [] mFlickInfos;
    /**
     * Indexed directly by direction value, so info.type is the slot; the length FLICKS allows
     * indexes 0 to 4. setKeyboard replaces the array, so popups never carry over from one keyboard
     * to the next.
     */
    protected FlickPopupWindow [] mCurrFlicks = new FlickPopupWindow[FLICKS];
    protected FlickPopupWindow mShowingFlick;
    
    protected enum KeyPositionEN {
        LUD, LUR, FULL, NONE
    }
    public enum FlickState {
        NONE, ONE, ALL;
    }
    
    protected FlickState mFlickState = FlickState.NONE;
    
    protected int mDirection = Direction.CENTER;

    private boolean mPressEffectOn = true;
    
    public AbstractENKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The resource dimensions replace the field defaults, and the cast truncates them to whole
        // pixels.
        mFlickShortSide = (int)mWnn.getResources().getDimension(R.dimen.flick_short);
        mFlickLongSide  = (int)mWnn.getResources().getDimension(R.dimen.flick_long);
        
        mPreview = new PopupWindow(context);
        mPreviewText = (TextView) LayoutInflater.from(context).inflate(
        		R.layout.keyboard_key_preview, null);
        mPreviewText.setTextColor(0xff000000);
        mPreview.setClippingEnabled(false);
        mPreview.setTouchable(false);
        mPreview.setBackgroundDrawable(null);
        // 将预览的按钮设置为想要的大小！首先确定这是悬浮框的大小，并不是弹出的按键大小
        int popuplen;
        int popupheight;
        if(mWnn.isPortrateMode()){
        	popuplen = mWnn.getResources().getDimensionPixelSize(R.dimen.flick_preview_width);
        	popupheight = mWnn.getResources().getDimensionPixelSize(R.dimen.flick_preview_height);  
        }else{
        	popuplen = mWnn.getResources().getDimensionPixelSize(R.dimen.flick_preview_width_land);
        	popupheight = mWnn.getResources().getDimensionPixelSize(R.dimen.flick_preview_height_land);
        }
        ViewGroup.LayoutParams layoutParams = mPreviewText.getLayoutParams();
        // A view inflated with no parent may have no layout params, so its size is set only when
        // they exist; the popup window gets the same size either way.
        if(layoutParams != null){
        	layoutParams.width = popuplen;
        	layoutParams.height = popupheight;
        }
        mPreview.setWidth(popuplen);
        mPreview.setHeight(popupheight);
    }
    
    @Override
    public void onPressEffect(Keyboard.Key key){
    	if(this.mSoftKeyboard.isEnFlick()){
    		if(mPressEffectOn)
    			super.onPressEffect(key);
    	}else{
    		if(mPressEffectOn)
    			super.onPressEffect(key);
    	}
    	
    }
    /**
     * Returns at once when info is null or when that direction's popup is already the one shown.
     * Otherwise it refreshes the popup, closes a different popup still on screen and shows the new
     * one if it is enabled. Moving from left to up closes left and shows up; moving up again does
     * nothing. A disabled popup leaves mShowingFlick unchanged.
     */
    protected final void showFlick(FlickPopupWindowInfo flickInfo, boolean showAnimation) {
        if (flickInfo  == null ||  mShowingFlick != null && mShowingFlick == mCurrFlicks[flickInfo.type]) {
            return;
        }
        updateFlickPopupWindow(mCurrFlicks, flickInfo);
        if (mShowingFlick != null && mShowingFlick != mCurrFlicks[flickInfo.type]) {
            if (mShowingFlick.isShowing()) {
                // hide the flick of the previous direction
                mShowingFlick.dismiss();
            }
        }
        if (mCurrFlicks[flickInfo.type] != null && mCurrFlicks[flickInfo.type].isFlickEnabled()) {
            mShowingFlick = mCurrFlicks[flickInfo.type];
            mShowingFlick.show(this, showAnimation);
        }
    }
    
    /**
     * Shows every direction at once, starting from index 1 and skipping null entries. Without
     * animation each enabled popup is shown again with its last content. flickInfos[i] must
     * describe direction i, because it is shown through mCurrFlicks[i].
     */
    protected final void showAllFlicks(FlickPopupWindowInfo[] flickInfos, boolean showAnimation) {
        if (flickInfos == null) {
            return;
        }
        int len = flickInfos.length;
        for (int i = 1; i < len; i++) {
            if (flickInfos[i] != null) {
                // popups are only refreshed when they are to be visible
                if (showAnimation) {
                    updateFlickPopupWindow(mCurrFlicks, flickInfos[i]);
                }
                if (mCurrFlicks[i] != null && mCurrFlicks[i].isFlickEnabled()) {
                    mCurrFlicks[i].show(this, showAnimation);
                }
            }
        }
    }

    /**
     * Closes direction popups 1 to flickInfos.length minus 1, then the preview. flickInfos must be
     * non-null and no longer than mCurrFlicks, because only its length is used, as the bound for
     * indexing that array. An IllegalStateException is logged and the loop goes on.
     */
    protected final void dismissAllFlicks(FlickPopupWindowInfo[] flickInfos) {
        int len = flickInfos.length;
        Logging.I(AbstractENKeyboardView.class, "dismissAllFlicks:"+len);
        for (int i = 1; i < len; i++) {
            FlickPopupWindow flick = mCurrFlicks[i];
            if (flick != null && flick.isShowing()) {
                try {
                    flick.dismiss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        removePreview();
    }

    /**
     * needDefer selects dismissDelay over an immediate close; either way mShowingFlick is cleared,
     * so the next showFlick treats any direction as new.
     */
    protected final void dismissCurrentFlick(boolean needDefer) {
        if (mShowingFlick != null && mShowingFlick.isShowing() && needDefer) {
           mShowingFlick.dismissDelay();
        } else if (mShowingFlick != null && mShowingFlick.isShowing()){
            try {
                mShowingFlick.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        mShowingFlick = null;
    }
    
    @Override
    protected void setKeyboard(SimejiKeyboard keyboard, boolean isSetDefState) {
        Logging.D(TAG, "setKeyboard "+count++);
        // The outgoing processor is told first, even when no soft keyboard is set and the method
        // returns keeping that processor.
        if (mEventProcessor != null) mEventProcessor.onChangingKeyboard();
        if (mSoftKeyboard == null) return;
        // The popups are closed before the array is replaced, because the old popups can no longer
        // be reached afterwards.
        if (mCurrFlicks != null) {
            dismissAllFlicks();
        }
        mCurrFlicks = new FlickPopupWindow[FLICKS];
        super.setKeyboard(keyboard, isSetDefState);
        // The first match wins: symbol mode unless this is the qwerty number keyboard, then full
        // number mode, external English mode, English flick, English toggle, the four qwerty
        // alphabet layouts, and finally the default. A symbol-mode keyboard that is also English
        // flick gets SymbolEventProcessor.
        if (mSoftKeyboard.isSymbolMode() && !mIsQwertyNumKeyboard) {
            mEventProcessor = new SymbolEventProcessor(this);
        } else if (mSoftKeyboard.isFullNumMode()) {
            mEventProcessor = new NumKeyboardEventProcessor(this);
        } else if (KeyboardManager.getInstance().isExtEnMode()) {
            mEventProcessor = new APKEventProcessor(this);
        } else if (mSoftKeyboard.isEnFlick()) {
            mEventProcessor = new EnFlickEventProcessor(this);
        } else if (mSoftKeyboard.isEnToggle()) {
            mEventProcessor = new EnToggleEventProcessor(this);
        } else if (keyboard.mResId == R.xml.keyboard_simeji_alphabet_qwerty
                || keyboard.mResId == R.xml.keyboard_simeji_alphabet_qwerty_shift
                || keyboard.mResId == R.xml.keyboard_land_qwerty_simeji_alphabet
                || keyboard.mResId == R.xml.keyboard_land_qwerty_simeji_alphabet_shift) {
            mEventProcessor = new EnQwertyEventProcessor(this);
        } else {
            mEventProcessor = new DefaultEventProcessor(this);
        }
        
        mEventProcessor.setKeyboard(keyboard, isSetDefState);
        mEventProcessor.setPreferences();
    }

    @Override
    public void onChangingKeyboard() {
        if (mWnn == null || mSoftKeyboard == null) return;
        mSoftKeyboard.setSelectStata(false);
        if (mEventProcessor != null) mEventProcessor.onChangingKeyboard();
    }
    
    @Override
    public void onClosingKeyboard() {
        mSoftKeyboard.setSelectStata(false);
    }
    
    /** 
     * @param flicks
     *            popups indexed by flick direction
     * @param info
     *            content and position of the popup to update
     * */
    public void updateFlickPopupWindow(final FlickPopupWindow [] flicks, FlickPopupWindowInfo info) {
        // A popup is built only when its slot is empty. Later calls reuse it and return early when
        // it already holds the same character or image. Otherwise a positive imageId wins over the
        // character, and the popup is dismissed, moved, sized and given the enabled flag from
        // info.
        int type = info.type;
        int rId = 0, len = 0, height = 0;
        // 1: left, 2: up, 3: right, 4: down, 0: no flick
        switch (type) {
        // Horizontal popups are the long side wide and the short side tall; vertical ones swap the
        // two. With the field defaults of 100 and 54, left is 100 by 54 and up is 54 by 100.
        case Direction.LEFT:
            rId = R.layout.flick_popup_left;
            len = mFlickLongSide;
            height = mFlickShortSide;
            break;
        case Direction.RIGHT:
            rId = R.layout.flick_popup_right;
            len = mFlickLongSide;
            height = mFlickShortSide;
            break;
        case Direction.UP:
            rId = R.layout.flick_popup_up;
            len = mFlickShortSide;
            height = mFlickLongSide;
            break;
        case Direction.DOWN:
            rId = R.layout.flick_popup_down;
            len = mFlickShortSide;
            height = mFlickLongSide;
            break;
        case Direction.CENTER:
            return;
        }
        if (flicks[type] == null) {
            // The window offset is read only when a popup is created, and it is reused for every
            // later move.
            if (mOffsetInWindow == null) {
                mOffsetInWindow = new int[2];
            }
            getLocationInWindow(mOffsetInWindow);
                        
            int textColor = ThemeManager.getInstance().getCurTheme().getFlickKeyTextColor(getContext());
            flicks[type] = new FlickPopupWindow(mWnn, 
                    rId, 
                    info.bgDrawable,
                    textColor, info.isSide);
        } else if (flicks[type].getChar() > 0 && flicks[type].getChar() == info.str
                || flicks[type].getDrawableId() > 0 && flicks[type].getDrawableId() == info.imageId) {
            // popup already shows this content
            return;
        }
        	if(info.imageId > 0) {
        		flicks[type].setTextImage(mWnn, info.imageId);
        	}
        	else {
        		flicks[type].setChar(info.str);
        	}
        flicks[type].dismiss();
        int y = info.y;
        // The view's vertical offset in the window is added when it is known: info.y 40 with the
        // view 600 down gives 640.
        if(mOffsetInWindow != null)
        	y+= mOffsetInWindow[1];
        flicks[type].update(info.x,
                y, 
                len,
                height);
        flicks[type].setFlickEnabled(info.isEnable);
    }
    
    /**
     * Closes the preview, then each showing popup from index 1, logging any IllegalStateException.
     * It reads no info array and leaves mShowingFlick as it is.
     */
    protected void dismissAllFlicks() {
        if (mPreview != null && mPreview.isShowing()) {
            try {
                mPreview.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        for (int i = 1; i < mCurrFlicks.length; i++) {
            FlickPopupWindow f = mCurrFlicks[i];
            if (f != null && f.isShowing()) {
                try {
                    f.dismiss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * The character constructor leaves imageId at 0, so the character is shown, and the image
     * constructor leaves str at its default. The third constructor sets neither, and x and y stay
     * 0.
     */
    public static class FlickPopupWindowInfo {
        /** flick direction */
        public int type = 0;
        /** x-coordinate of the popup */
        public int x;
        /** y-coordinate of the popup */
        public int y;
        /** background drawables of the flick key */
        public Drawable bgDrawable;
        /** main character */
        public char str;
        /** image resource id of the flick key */
        public int imageId;
        /** key color */
        public int bgColor;
        /** 是否是四边的按键 */
        public boolean isSide= false;
        /** whether the flick popup may be shown */
        public boolean isEnable = true;
        
        public FlickPopupWindowInfo(int px, int py, int t, Drawable backgroundDrawable, char c, boolean isFlickSide) {
            x = px;
            y = py;
            type = t;
            bgDrawable = backgroundDrawable;
            str = c;
            isSide = isFlickSide;
        }
        public FlickPopupWindowInfo(int px, int py, int t, Drawable backgroundDrawable, int imgId, boolean isFlickSide) {
            x = px;
            y = py;
            type = t;
            bgDrawable = backgroundDrawable;
            imageId = imgId;
            isSide = isFlickSide;
        }
        public FlickPopupWindowInfo(int t, Drawable backgroundDrawable, boolean isFlickSide) {
            type = t;
            bgDrawable = backgroundDrawable;
            isSide = isFlickSide;
        }
    }

    /**
     * True when the first code lies in -210 to -201 inclusive, a block of ten codes. A null key or
     * null code array gives false, and the array needs at least one code.
     */
    protected boolean isToggleKey(Keyboard.Key key) {
        if (key == null || key.codes == null) {
            return false;
        }
        int keycode = key.codes[0];
        return -210 <= keycode && keycode <= -201;
    }
    
    @Override
    public void onDetachedFromWindow() {
        // The current popup closes at once rather than with a delay, then every other popup and
        // the preview close.
        dismissCurrentFlick(false);
        dismissAllFlicks();
        super.onDetachedFromWindow();
    }
}
