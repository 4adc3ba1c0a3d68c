/*
 * Shows an operation hint popup window across the keyboard and hides it on request.
 * showOperationHintJa2En checks the update flag, the input view, the keyboard mode and an overlay
 * before showing. After a successful show it stores a flag and logs a count. The popup is held in
 * a static field, so it is created once and reused by every instance, and its dismiss listener
 * reports closure through onDialogClosed.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UpdateDialog;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.operationhint.OperationHintJa2EnPopupWindow;
import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.co.cymera.openwnn.InputViewManager;
import jp.co.cymera.openwnn.OpenWnn;

public class OperationHintJa2EnPlus extends BaseDialogPlus {

    /**
     * Because this field is static, the popup outlives this instance. The keyboard and dismiss
     * listener given at creation belong to whichever instance created it first.
     */
    static OperationHintJa2EnPopupWindow mOperationHintPopupWindow = null;   /** ヘルプPopupWindow */
    UpdateDialog updateDialog;
    Context context = null;

    public OperationHintJa2EnPlus(IPlusManager plusManager) {
        super(plusManager);
        context = plusManager.getContext();
    }

    /**
     * 操作説明のポップアップを表示する.
     */
    public void showOperationHintJa2En() {
        // Nothing shows while "key_appupdate" is set.
        if (!SimejiPreference
                .getBooleanPreference(getPlusManager().getContext(),
                        "key_appupdate",
                        false)) {
            OpenWnn mWnn = getPlusManager().getPlusConnector().getOpenWnn();
            if (mWnn != null) {
                InputViewManager mInputViewManager = getPlusManager().getPlusConnector().getInputViewManager();
                if (mInputViewManager != null) {
                    // Any failed check leaves the call without effect; the casts to
                    // DefaultSoftKeyboard below rely on the instanceof test here.
                    if (mInputViewManager instanceof DefaultSoftKeyboard &&
                            mWnn.isInputViewShown() &&
                            mInputViewManager.getKeyboardView().isShown() &&
                            mInputViewManager.getKeyboardView().getWindowVisibility() == View.VISIBLE &&
                            (mInputViewManager.isHiraganaMode() || mInputViewManager.isEnglishMode()) &&
                            ((DefaultSoftKeyboard)mInputViewManager).getCurrentKeyboard() != null) {
                        View v = mInputViewManager.getKeyboardFrame().findViewById(R.id.keyboard_overlay_view);
                        // Another overlay already covers the keyboard, so the hint waits for a
                        // later call.
                        if (v.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        
                        // Vertical offset from KbdSizeAdjustUtils, added to the bottom-anchored
                        // position below.
                        int offsetY = KbdSizeAdjustUtils.getInstance().getViewOffsetYOnSpecialDevice(mWnn);
                        if (mOperationHintPopupWindow == null) {
                            // The current keyboard captured here stays in the popup even if the
                            // keyboard changes later, because the popup is never rebuilt.
                            mOperationHintPopupWindow = new OperationHintJa2EnPopupWindow(mWnn.getApplicationContext(),
                                    ((DefaultSoftKeyboard) mInputViewManager).getCurrentKeyboard());
                            // ポップアップの非表示時に、状態を更新する.
                            mOperationHintPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    onDialogClosed();
                                }
                            });
                        }
                        
                        try {
                            if (!mOperationHintPopupWindow.isShowing()) {
                                // Anchored at the bottom-left of the window holding the keyboard
                                // view, then resized to the screen width and the keyboard view's
                                // height so that it spans the keyboard.
                                mOperationHintPopupWindow.showAtLocation(mInputViewManager.getKeyboardView(),
                                        Gravity.BOTTOM | Gravity.LEFT, 0, offsetY + 0);
                                DisplayMetrics dm = mWnn.getResources().getDisplayMetrics();
                                mOperationHintPopupWindow.update(dm.widthPixels,
                                        ((DefaultSoftKeyboard) mInputViewManager).mKeyboardView.getHeight());
                                
                                // Stored only after show and update succeed, so a throwing show
                                // leaves the flag unset.
                                SimejiPreference.save(mWnn.getApplicationContext(), "key_popup_operation_hint_ja2en", true);
                                
                                UserLog.addCount(UserLog.INDEX_OPERATION_HINT_JA2EN_SHOW);
                            }
                        } catch (Exception e) {
                            // Failures are printed and swallowed, so the caller sees no error and
                            // the hint stays hidden.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 操作説明のポップアップを非表示にする.
     */
    private void dismissDialog() {
        // The popup is dismissed only if it is showing; the static reference is kept for reuse.
        if (mOperationHintPopupWindow != null) {
            if (mOperationHintPopupWindow.isShowing()) {
                mOperationHintPopupWindow.dismiss();
            }
        }
    }

    @Override
    void openDialog() {
        showOperationHintJa2En();
    }

    @Override
    void closeDialog() {
        dismissDialog();
    }
}
