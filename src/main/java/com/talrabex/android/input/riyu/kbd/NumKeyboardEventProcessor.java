/*
 * Handles flick input on the numeric layout's bottom-edge keys that are not function keys. Each
 * such key maps to a row of DIC_NUM, which lists a character for each flick direction. Touch down
 * starts the flick state, may show a preview and schedules a long-press task. Touch move works out
 * the direction from the down point and shows that direction's popup. Touch up commits the
 * character for the final direction. setKeyboard must run first: it builds the popup table once
 * and then places each popup around its key.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import java.util.List;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;

public class NumKeyboardEventProcessor extends AbstractEventProcessor
{
    private static final String TAG = "NumKeyboardEventProcessor";
    public NumKeyboardEventProcessor(AbstractENKeyboardView kv)
    {
        mKeyboardView = kv;
    }


    /**
     * The row comes from getFlickIndex, and column n is used for direction value n. createNumFlick
     * gives slots 1 to 4 the left, top, right and bottom backgrounds. A space means that direction
     * has no character. Example: the key with code -213 flicked in direction 3 gives '~'.
     */
    private static final char[][] DIC_NUM = {
        {'*', '/', ':', '~', ' '},
        {'0', '+', '=', '-', ' '},
        {'#', '.', '@', ',', ' '},
    };


    /**
     * Three rows of five slots. Slot 0 of each row is never filled.
     */
    private AbstractENKeyboardView.FlickPopupWindowInfo[][] mFlicksNum;

    //プレビューとフリック表示設定
    private boolean mPopupFlicksNumOn = false;//プレビュー
    /**
     * When mPopupFlicksNumOn is set, touch down shows a preview and the long-press task opens no
     * further popup. The other two flags only take effect when it is off.
     */
    private boolean mPopupAllFlicksNumOn = false;//フリック先示唆
    private boolean mShowFlickNumOn = true;//フリック表示



//ロングプレス状態
    private final Runnable mLongPressTaskNum = new Runnable() {
            public void run() {
                // Copied to locals so the null checks and the uses below see the same values.
                Keyboard.Key dkey = mDownKey;
                AbstractENKeyboardView.FlickPopupWindowInfo[][] flicks = mFlicksNum;
                // Removes the single-direction popup before switching to the all-directions state.
                if (mFlickState == AbstractENKeyboardView.FlickState.ONE) {
                    mKeyboardView.dismissCurrentFlick(false);
                }
                if (dkey == null) return;//null can happen
                if (flicks == null) return;//null can happen
                // The state becomes ALL even if no popup is shown, so the move and up handlers
                // treat the key as long-pressed.
                mFlickState = AbstractENKeyboardView.FlickState.ALL;
                if (mPopupFlicksNumOn) {
                    //プレビューしていればさらにポップアップ処理をしない。FlickState.ALL状態に移行
                } else if (mPopupAllFlicksNumOn) {
                    mKeyboardView.showPreview(dkey);
                } else if (mShowFlickNumOn) {
                    try{
                        int index = getFlickIndex(dkey.codes[0]);
                        if (0<=index && index<flicks.length) {
                            mKeyboardView.showAllFlicks(flicks[index], mShowFlickNumOn);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


//タッチ開始時のイベントハンドラ
    @Override
    public AbstractKeyboardView.ReturnProcess processActionDown(final int x, final int y, final Keyboard.Key key) {
        // Every new touch resets the key, the direction and the flick state, so nothing carries
        // over from the last gesture.
        mDownKey = key;//押下されたキーを覚えておく
        mDirection = AbstractKeyboardView.Direction.CENTER;
        mFlickState = AbstractENKeyboardView.FlickState.NONE;


        AbstractKeyboardView.ReturnProcess ret_process = AbstractKeyboardView.ReturnProcess.NONE;

        // Other keys return NONE so the caller handles them normally.
        if (isNumFlickKey(key)) {
            mFlickState = AbstractENKeyboardView.FlickState.ONE;//FlickState.NONE→FlickState.ONE
            mDownX = x;
            mDownY = y;

            if (mPopupFlicksNumOn) {
                Logging.D(TAG, "processActionDown");
                mKeyboardView.showPreview(key);
            }

            // Cancelled when a move leaves the center or when the finger lifts.
            mKeyboardView.postDelayed(mLongPressTaskNum, LONG_PRESS_DELAY);
            ret_process = AbstractKeyboardView.ReturnProcess.BREAK;//これ以上伝わらない

        }

        return ret_process;
    }


//タッチ後のドラッグ（Move）中イベントハンドラ
    @Override
    public boolean processActionMove(final MotionEvent me) {
        boolean ret = false;

        // Acts only after touch down landed on a flick key.
        if (mFlickState != AbstractENKeyboardView.FlickState.NONE) {
            Keyboard.Key dkey = mDownKey;

            int x = (int) me.getX();
            int y = (int) me.getY() + 0;

            // The direction is measured from the down point. sMoveENRedundancy, loaded in
            // setPreferences, is passed as the distance threshold.
            int direction = theDirection(mDownX, mDownY, x, y, sMoveENRedundancy);
            mDirection = direction;

            // Back at the center, any direction popup is removed and the preview is shown again if
            // it is enabled but hidden.
            if (direction == AbstractKeyboardView.Direction.CENTER) {//距離が短いときなど
                mKeyboardView.dismissCurrentFlick(false);
                if (mPopupFlicksNumOn && !mKeyboardView.mPreview.isShowing()) {
                    mKeyboardView.showPreview(dkey);
                }
            } else {//フリックしている時
                // Any move off the center cancels the pending long press.
                mKeyboardView.removeCallbacks(mLongPressTaskNum);
                if (dkey == null) return true;
                if (dkey.codes == null) return true;

                if (!isNumFlickKey(dkey)) {
                    return true;
                }

                int index = getFlickIndex(dkey.codes[0]);


                // After a long press, the row is passed to showAllFlicks with false and the state
                // returns to ONE, so the single popup below takes over.
                if (mFlickState == AbstractENKeyboardView.FlickState.ALL) {//ALL状態からONE状態へ
                    mKeyboardView.showAllFlicks(mFlicksNum[index], false);
                    mFlickState = AbstractENKeyboardView.FlickState.ONE;
                }

                AbstractENKeyboardView.FlickPopupWindowInfo flick = null;
                // Direction values outside the five slots are consumed without showing a popup.
                try{
                    flick = mFlicksNum[index][direction];
                } catch (ArrayIndexOutOfBoundsException e) {
                    return true;
                }

                // An empty slot (slot 0) sets the stored direction back to CENTER.
                if (flick == null) mDirection = AbstractKeyboardView.Direction.CENTER;
                if (mPopupAllFlicksNumOn) mKeyboardView.removePreview();


                mKeyboardView.showFlick(flick, mShowFlickNumOn);

            }

            ret = true;
        }

        return ret;
    }

//タッチ終了時のイベントハンドラ
    @Override
    public AbstractKeyboardView.ReturnProcess processActionUp(final int x, final int y, Keyboard.Key downKey) {
        Logging.I(AbstractKeyboardView.class, "processActionUpNum");

        // Cancelled first so the long press cannot fire after release.
        mKeyboardView.removeCallbacks(mLongPressTaskNum);
        if (mPopupFlicksNumOn) {
            mKeyboardView.removePreview();
        }

        Keyboard.Key dkey = mDownKey;
        // Cleared so a long-press task that still runs finds no key and returns.
        mDownKey = null;//押下キーの解除
        AbstractENKeyboardView.FlickState fs = mFlickState;




        AbstractKeyboardView.ReturnProcess ret_process = AbstractKeyboardView.ReturnProcess.NONE;

        if (isNumFlickKey(dkey)) {
            int index0 = getFlickIndex(dkey.codes[0]);


            if (dkey == null) return AbstractKeyboardView.ReturnProcess.BREAK;
            if (dkey.codes == null) return AbstractKeyboardView.ReturnProcess.BREAK;

            // The direction is worked out again from the release point, not read from mDirection.
            int direction = theDirection(mDownX, mDownY, x, y, sMoveENRedundancy);


            // Closes whichever popup form is showing: the whole row after a long press, or else
            // the single flick.
            if (fs == AbstractENKeyboardView.FlickState.ALL) {
                mKeyboardView.showAllFlicks(mFlicksNum[index0], false);
            } else {
                mKeyboardView.dismissCurrentFlick(true);
            }

            // Directions that isOnNumEvent rejects commit nothing and return BREAK.
            if (!isOnNumEvent(dkey, direction)) {
                ret_process = AbstractKeyboardView.ReturnProcess.BREAK;
            } else if (direction == AbstractKeyboardView.Direction.CENTER) {
                ret_process = AbstractKeyboardView.ReturnProcess.NONE;
            } else {
                mKeyboardView.setKeyInputStatus(true);//キー処理中

                char c = DIC_NUM[index0][direction];
                // For example, row 0 in direction 4 is a space. That returns NONE and commits
                // nothing here.
                if (c == ' ') {
                    ret_process = AbstractKeyboardView.ReturnProcess.NONE;
                } else {
                    mKeyboardView.commitInputChar(c);
                    ret_process = AbstractKeyboardView.ReturnProcess.BREAK;
                }
            }
        }

        return ret_process;
    }




    /************
    *View interface
    */
    @Override
    public void onChangingKeyboard() {
        //Flickの設定はキーが決まったあとで処理
        updateNumFlick();
    }


    /***********
    *Common processings for ENKeyboardView
    */
    /**
     * Load the flick range preference.
     */
    @Override
    public void setPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mKeyboardView.getContext());
        // The default flick range is the flick_redundancy dimension in pixels. A stored
        // "flick_range_en" value overrides it.
        int flick_redundancy = mKeyboardView.getResources().getDimensionPixelSize(R.dimen.flick_redundancy);

        sMoveENRedundancy = sp.getInt("flick_range_en", flick_redundancy);


    }


    /**
     * Keyboardを設定
     * @param kbd Keyboard for key arrangement
     */
    @Override
    public void setKeyboard(SimejiKeyboard kbd, boolean isSetDefState) {
        // The table is built only once. Later calls only move and refill the existing popups.
        if (mFlicksNum == null) createNumFlick();//Create only (not update)
        if (kbd != null) {
            // A null keyboard keeps the previous key list and skips the update.
            mKeyList = kbd.getKeys();

            //Flickの設定はキーが決まったあとで処理
            updateNumFlick();
        }
    }


    private boolean isNumFlickKey(Keyboard.Key dkey) {
        if (dkey == null) return false;
        if (dkey.codes == null) return false;
        if (dkey.functionKey) return false;
        // Needs edgeFlags to equal EDGE_BOTTOM exactly, so a key with other edge flags as well
        // does not qualify.
        return dkey.edgeFlags == Keyboard.EDGE_BOTTOM;
    }


    private boolean isOnNumEvent(Keyboard.Key downKey, int direction) {

        // The result depends only on the direction, checked against KeyPositionEN.LUR through
        // isFlickEN.
        AbstractEventProcessor.KeyPositionEN requiredPosition = AbstractEventProcessor.KeyPositionEN.LUR;
        if (isFlickEN(direction, requiredPosition)) return true;
        return false;
    }



    private void createNumFlick() {
            // Slots 1 to 4 get popups with the left, top, right and bottom backgrounds. Their text
            // and positions are set later in updateNumFlick.
            mFlicksNum = new AbstractENKeyboardView.FlickPopupWindowInfo[3][5];
        Drawable left_bg = getFlickKey("flick_key_left_en");
        Drawable right_bg = getFlickKey("flick_key_right_en");
        Drawable bottom_bg = getFlickKey("flick_key_bottom_en");
        Drawable top_bg = getFlickKey("flick_key_top_en");

        for (int index = 0; index < 3; index++) {//3 keys for flick('*','0','#')

            AbstractENKeyboardView.FlickPopupWindowInfo[] flicks = mFlicksNum[index];

            flicks[1] = new AbstractENKeyboardView.FlickPopupWindowInfo(1, left_bg, true);
            flicks[2] = new AbstractENKeyboardView.FlickPopupWindowInfo(2, top_bg, false);
            flicks[3] = new AbstractENKeyboardView.FlickPopupWindowInfo(3, right_bg, true);
            flicks[4] = new AbstractENKeyboardView.FlickPopupWindowInfo(4, bottom_bg, false);
        }
    }


    /**
     * Code -213 maps to row 0 and -211 to row 2. Every other code maps to row 1.
     */
    private int getFlickIndex(final int code) {
        if (code == -213) {
            return 0;
        } else if (code == -211) {
            return 2;
        }
        return 1;
    }



//キーボードに応じてフリックの配置位置をきめる
    private void updateNumFlick() {
        //data not ready
        if (mFlicksNum == null) return;
        if (mKeyList == null) return;

        char[][] dic = DIC_NUM;

        Drawable left_bg = getFlickKey("flick_key_left_en");
        Drawable right_bg = getFlickKey("flick_key_right_en");
        Drawable bottom_bg = getFlickKey("flick_key_bottom_en");
        Drawable top_bg = getFlickKey("flick_key_top_en");
        List<Keyboard.Key> key_list = mKeyList;
        Keyboard.Key[] keys = key_list.toArray(new Keyboard.Key[key_list.size()]);

        for (Keyboard.Key key : keys) {
            // If two flick keys map to the same row, the later key's positions overwrite the
            // earlier one's.
            if (!isNumFlickKey(key)) continue;
            int index = getFlickIndex(key.codes[0]);
            if (index < 0) return;
            AbstractENKeyboardView.FlickPopupWindowInfo[] flicks = mFlicksNum[index];
            char c;

            // The backgrounds are fetched again and reassigned on every update.
            flicks[1].bgDrawable = left_bg;
            flicks[2].bgDrawable = top_bg;
            flicks[3].bgDrawable = right_bg;
            flicks[4].bgDrawable = bottom_bg;


            c = dic[index][1];
            if (c != ' ') {
                flicks[1].str = dic[index][1];
                // The left popup ends at the key's center and is centered vertically. Example:
                // with key x 0, width 100, y 0, height 80, long side 60 and short side 40, this
                // gives x=-10 and y=20.
                int x = key.x + key.width / 2 - mKeyboardView.mFlickLongSide;
                int y = key.y + key.height / 2 - mKeyboardView.mFlickShortSide / 2;
                flicks[1].x = x;
                flicks[1].y = y;
                flicks[1].isEnable = true;
            } else {
                flicks[1].isEnable = false;
            }

            c = dic[index][2];
            if (c != ' ') {
                flicks[2].str = dic[index][2];
                // The top popup is centered horizontally, and its bottom edge sits at the key's
                // center.
                int x = key.x + key.width / 2 - mKeyboardView.mFlickShortSide / 2;
                int y = key.y + key.height / 2 - mKeyboardView.mFlickLongSide;
                flicks[2].x = x;
                flicks[2].y = y;
                flicks[2].isEnable = true;
            } else {
                flicks[2].isEnable = false;
            }

            c = dic[index][3];
            if (c != ' ') {
                flicks[3].str = dic[index][3];
                // The right popup starts at the key's center.
                int x = key.x + key.width / 2;
                int y = key.y + key.height / 2 - mKeyboardView.mFlickShortSide / 2;
                flicks[3].x = x;
                flicks[3].y = y;
                flicks[3].isEnable = true;
            } else {
                flicks[3].isEnable = false;
            }

            c = dic[index][4];
            if (c != ' ') {
                flicks[4].str = dic[index][4];
                int x = key.x + key.width / 2 - mKeyboardView.mFlickShortSide / 2;
                // The bottom popup's top edge sits at the key's center.
                int y = key.y + key.height / 2;
                flicks[4].x = x;
                flicks[4].y = y;
                flicks[4].isEnable = true;
            } else {
                flicks[4].isEnable = false;
            }
        }
    }


    @Override
    public boolean onLongPress(Keyboard.Key key) {
        // This processor does not handle long presses and returns false.
        return false;
    }


}
