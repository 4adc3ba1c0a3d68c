/*
 * Runs a copy-and-paste panel inside the keyboard's content area as one shared manager.
 * attachLayout stores the host FrameLayout and the OpenWnn service, inflates the panel and wires
 * its buttons. Copy, cut, paste and select-all clicks become OpenWnnEvents passed to
 * OpenWnn.onEvent, while arrow and delete presses become key events on the current input
 * connection. The flag mIsStartSelected is shared by the click listener and postArrowEvent, and it
 * decides whether arrow moves extend the selection. release empties and hides the host and drops
 * the singleton, so the next getInstance returns a fresh manager that needs attachLayout again.
 */
package com.talrabex.android.input.riyu.copy;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.SymbolDeleteView;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;

public final class CopyAndPasteManager {
    /**
     * Shared instance, created lazily; release sets it back to null so a later getInstance starts
     * with no layout or service.
     */
    private static CopyAndPasteManager mInstance = null;
    private OpenWnn mWnn;
    private FrameLayout mContentLayout;
    private View mCopyAndPasteLayout;
    private TextView mSelectedView;
    /**
     * True between the first and second tap of the center button, and cleared after every copy,
     * cut, paste or select-all.
     */
    private boolean mIsStartSelected = false;
    /**
     * Set by attachLayout and cleared at the very start of release, even when release then returns
     * early.
     */
    private boolean mAttached;

    private CopyAndPasteManager(){
    }

    /**
     * Creates the instance without synchronization; on the first call and after release it returns
     * a manager whose fields are all unset.
     */
    public static CopyAndPasteManager getInstance(){
        if(mInstance == null){
            mInstance = new CopyAndPasteManager();
        }
        return mInstance;
    }

    /**
     * Inflates a new panel view from the application context on every call, then lets viewInit
     * replace whatever the host layout currently holds.
     */
    public void attachLayout(FrameLayout layout,OpenWnn wnn ){
        mAttached = true;
        mContentLayout = layout;
        mWnn = wnn;
        mCopyAndPasteLayout = View.inflate(wnn.getApplicationContext(), R.layout.copy_and_past_layout,null);
        viewInit();
    }

    /**
     * Puts the center button back in its start state: flag cleared, view unselected and label set
     * to the start text. Before the first viewInit, mSelectedView is null and only the flag is
     * cleared.
     */
    private void resetSelectedView() {
        mIsStartSelected = false;
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
            mSelectedView.setText(R.string.copp_select_start);

        }
    }

    /**
     * Clears the toggle first so a reattached panel never opens in selection mode, then stops if
     * the host, the service or the panel is missing.
     */
    private void viewInit(){
    	resetSelectedView();
        if(mContentLayout == null
                ||mWnn == null
                ||mCopyAndPasteLayout == null){
            return;
        }
        // The panel takes over the host; any earlier children are dropped.
        mContentLayout.removeAllViews();

        // The panel fills the host's width and takes the total keyboard height reported by
        // KbdSizeAdjustUtils.
        int h = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
        
        FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        		h);
        
        mContentLayout.addView(mCopyAndPasteLayout, params);
        mCopyAndPasteLayout.findViewById(R.id.cpp_button_close).setOnClickListener(mOnClickListener);

        // Delete goes through SymbolDeleteView's repeat callback, so onKeyDel can run many times
        // while the key is held, and its result is passed back to that view.
        SymbolDeleteView mDeleteView = (SymbolDeleteView) mCopyAndPasteLayout.findViewById(R.id.cpp_button_delete);
        mDeleteView.setOnRepeatCallback(new SymbolDeleteView.OnRepeatCallback() {
            @Override
            public boolean onRepeat() {
                return onKeyDel();
            }
        });

        mSelectedView = (TextView) mCopyAndPasteLayout.findViewById(R.id.cpp_button_center);
        mSelectedView.setOnClickListener(mOnClickListener);
        // All four arrows share one callback, which tells them apart by view id.
        CopyArrowView downArrowView = (CopyArrowView) mCopyAndPasteLayout.findViewById(R.id.cpp_button_down);
        downArrowView.setOnRepeatCallback(mOnArrowRepeatCallback);
        CopyArrowView leftArrowView = (CopyArrowView) mCopyAndPasteLayout.findViewById(R.id.cpp_button_left);
        leftArrowView.setOnRepeatCallback(mOnArrowRepeatCallback);
        CopyArrowView rightArrowView = (CopyArrowView) mCopyAndPasteLayout.findViewById(R.id.cpp_button_right);
        rightArrowView.setOnRepeatCallback(mOnArrowRepeatCallback);
        CopyArrowView upArrowView = (CopyArrowView) mCopyAndPasteLayout.findViewById(R.id.cpp_button_up);
        upArrowView.setOnRepeatCallback(mOnArrowRepeatCallback);


        mCopyAndPasteLayout.findViewById(R.id.cpp_button_copy).setOnClickListener(mOnClickListener);
        mCopyAndPasteLayout.findViewById(R.id.cpp_button_cut).setOnClickListener(mOnClickListener);
        mCopyAndPasteLayout.findViewById(R.id.cpp_button_paste).setOnClickListener(mOnClickListener);
        mCopyAndPasteLayout.findViewById(R.id.cpp_button_selectall).setOnClickListener(mOnClickListener);
    }
    /**
     * Events are dropped without notice once release has cleared mWnn.
     */
    private void postEvent(OpenWnnEvent event){
        if(mWnn != null) {
        	mWnn.onEvent(event);
        }
    }
    /**
     * Maps each arrow id to a D-pad key code and always returns true, which makes CopyArrowView
     * keep repeating for as long as the finger stays down.
     */
    private CopyArrowView.OnArrowRepeatCallback mOnArrowRepeatCallback = new CopyArrowView.OnArrowRepeatCallback() {
        @Override
        public boolean onRepeat(View v) {
            switch (v.getId()) {
                case R.id.cpp_button_up:
                    postArrowEvent(KeyEvent.KEYCODE_DPAD_UP);
                    break;
                case R.id.cpp_button_left:
                    postArrowEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case R.id.cpp_button_right:
                    postArrowEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case R.id.cpp_button_down:
                    postArrowEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * Each edit action resets the selection toggle after posting its event, so the next arrow
     * press is a plain cursor move.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.cpp_button_copy:
                    postEvent(new OpenWnnEvent(OpenWnnSimejiEvent.PERFORM_COPY_ACTION));
                    resetSelectedView();
                    break;
                case R.id.cpp_button_cut:
                    postEvent(new OpenWnnEvent(OpenWnnSimejiEvent.PERFORM_CUT_ACTION));
                    resetSelectedView();
                    break;
                case R.id.cpp_button_paste:
                    postEvent(new OpenWnnEvent(OpenWnnSimejiEvent.PERFORM_PASTE_ACTION));
                    resetSelectedView();
                    break;
                case R.id.cpp_button_selectall:
                    postEvent(new OpenWnnEvent(OpenWnnSimejiEvent.PERFORM_SELECTALL_ACTION));
                    resetSelectedView();
                    break;
                // v is the same view as mSelectedView. The first tap enters selection mode and
                // shows the end label; the second tap leaves it and restores the start label.
                case R.id.cpp_button_center:
                    if (!mIsStartSelected) {
                        v.setSelected(true);
                        mIsStartSelected = true;
                        if (mSelectedView != null) {
                            mSelectedView.setText(R.string.copp_select_end);
                        }

                    } else {
                        v.setSelected(false);
                        mIsStartSelected = false;
                        if (mSelectedView != null) {
                            mSelectedView.setText(R.string.copp_select_start);
                        }
                    }
                    break;
                // Close tears down the panel and discards the singleton through release.
                case R.id.cpp_button_close:
                    release();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Drops the key when there is no current input connection. In selection mode it sends shift
     * down, then the arrow down and up, then shift up, so the editor receives a shift-arrow move.
     */
    private void postArrowEvent(int keycode){
        if (mWnn != null && mWnn.getCurrentInputConnection() != null) {
            // while selecting, hold shift so the cursor move extends the selection
            if (mIsStartSelected) {
                mWnn.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            }

            if (mWnn != null) {
            	mWnn.sendDownUpKeyEvents(keycode);
            }
            
            if (mIsStartSelected) {
                mWnn.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
        }
    }

    /**
     * Order matters: mAttached goes false before the null check, so isAttached reports false even
     * after an early return. mInstance is cleared last, after the host has been emptied and
     * hidden.
     */
    public void release(){
        mAttached = false;
        if(mContentLayout ==null
                ||mCopyAndPasteLayout == null
                ||mWnn == null) {
            return;
        }
        mContentLayout.removeAllViews();
        mCopyAndPasteLayout = null;
        mWnn =null;
        mIsStartSelected = false;
        mContentLayout.setVisibility(View.GONE);
        mInstance = null;
    }

    /**
     * Sends DEL down and then up on the current connection, and returns the result of the up
     * event, or false when there is no connection.
     */
    private boolean onKeyDel() {
        boolean ret = false;
        if (mWnn != null && mWnn.getCurrentInputConnection() != null) {
            mWnn.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
            ret = mWnn.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DEL));
        }
        return ret;
    }

    /**
     * Re-applies the total keyboard height to the panel after a resize. getInstance creates a
     * manager if none exists; a new manager has no mWnn, so in that case nothing happens.
     */
    public static void refreshWhenResizeOnTop() {
        if(getInstance()!=null&&getInstance().mWnn != null) {

            int h= KbdSizeAdjustUtils.getInstance(getInstance().mWnn.getApplicationContext()).getKbdTotalHeight();

            FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            		h);

            getInstance().mCopyAndPasteLayout.setLayoutParams(params);

        }



    }
    public boolean isAttached() {
        return mAttached;
    }
}
