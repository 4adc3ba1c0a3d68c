/*
 * Shows a what's-new dialog built around a PopupSettingIntroduction view and attached to the
 * keyboard window, but only while key_appupdate reads false, which is the value UpdateDialogPlus
 * stores. The Dialog object is static and reused. Its content is replaced on each call with a
 * fresh introduction view, and that view's close callback dismisses the dialog. Dismissal is
 * reported through onDialogClosed. When the base class reports the dialog opened, the current
 * version name and code are saved through SimejiPreference.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.obdanor.simeji.popupsetting.PopupSettingIntroduction;
import jp.co.cymera.openwnn.InputViewManager;

public class UpdatedTipsPlus extends BaseDialogPlus {

    static Dialog mUpdateTipsDialog;

    public UpdatedTipsPlus(IPlusManager plusManager) {
        super(plusManager);
    }

    private void showUpdateInformationDialog() {
        // A missing key counts as false, so the tips are offered for as long as key_appupdate does
        // not read true.
        if (!SimejiPreference.getBooleanPreference(getPlusManager().getContext(), "key_appupdate", false)) {
            Context context = getPlusManager().getContext();
            final PopupSettingIntroduction popupIntro = new PopupSettingIntroduction(context, true);
            if (mUpdateTipsDialog == null) {
                mUpdateTipsDialog = new Dialog(context, R.style.dialogNoTitleDialogInstructionClose);
            }
            // The content view and listeners are reset on every call even though the Dialog itself
            // is kept, so each show uses a new introduction view.
            mUpdateTipsDialog.setContentView(popupIntro);
            popupIntro.setPopupWindowClose(new PopupSettingIntroduction.IPopupWindowClose() {
                @Override
                public void close() {
                    dismissDialog();
                }
            });

            Window window = mUpdateTipsDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            mUpdateTipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    UpdatedTipsPlus.this.onDialogClosed();
                }
            });
            InputViewManager mInputViewManager = getPlusManager().getPlusConnector().getInputViewManager();
            // Without an input view manager, the dialog is prepared but neither attached nor
            // shown.
            if (mInputViewManager != null) {
                SimejiKeyboardView kv = mInputViewManager.getKeyboardView();
                lp.token = kv.getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                try {
                    // The dialog is shown only while the keyboard view and its window are visible.
                    // Exceptions from showing are caught and ignored.
                    if (mInputViewManager.getKeyboardView().isShown() && mInputViewManager.getKeyboardView().getWindowVisibility() == View.VISIBLE) {
                        if (!mUpdateTipsDialog.isShowing()) {
                            mUpdateTipsDialog.show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    private void dismissDialog() {
        if (mUpdateTipsDialog != null && mUpdateTipsDialog.isShowing()) {
            mUpdateTipsDialog.dismiss();
        }
    }

    @Override
    void openDialog() {
        showUpdateInformationDialog();
    }

    @Override
    void closeDialog() {
        dismissDialog();
    }

    @Override
    void onDialogOpened() {
        // Version name and code are saved only after the open is reported, not when showing is
        // merely attempted.
        super.onDialogOpened();
        SimejiPreference.setVersionName(getPlusManager().getContext());
        SimejiPreference.setVersionCode(getPlusManager().getContext());
    }
}
