/*
 * Shows an app-update notice as a dialog attached to the keyboard's window when the base class
 * calls openDialog, and dismisses it on closeDialog. The message comes from the
 * key_appupdatemessage preference, with a string resource as the fallback. The dialog object is
 * static, so it is built once and shared by every instance. Dismissal is reported back through
 * onDialogClosed. key_appupdate is stored as false both when showing is attempted and when the
 * base class reports the dialog opened.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UpdateDialog;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.co.cymera.openwnn.InputViewManager;

public class UpdateDialogPlus extends BaseDialogPlus {

    /**
     * Created lazily on the first showUpdateDialog call and never cleared, so the message text is
     * fixed by that first call and later messages are not applied.
     */
    static UpdateDialog updateDialog;

    public UpdateDialogPlus(IPlusManager plusManager) {
        super(plusManager);
    }

    private void showUpdateDialog() {
        // Written before the null check, so the flag is stored as false even when no dialog can be
        // shown.
        SimejiPreference.save(getPlusManager().getContext().getApplicationContext(), "key_appupdate", false, true);
        Context context = getPlusManager().getContext();
        InputViewManager mInputViewManager = getPlusManager().getPlusConnector().getInputViewManager();
        if (mInputViewManager == null) {
            return;
        }
        String defaultMsg = context.getApplicationContext().getString(R.string.update_default_message);
        String message = SimejiPreference.getPreference(context.getApplicationContext(), "key_appupdatemessage", defaultMsg);
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(context.getApplicationContext(), message);
        }
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UpdateDialogPlus.this.onDialogClosed();
            }
        });
        updateDialog.setCanceledOnTouchOutside(false);
        Window window = updateDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        SimejiKeyboardView kv = mInputViewManager.getKeyboardView();
        // Taking the keyboard view's window token and using the attached-dialog type adds the
        // dialog as a child of the keyboard's window.
        lp.token = kv.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        try {
            // The dialog is shown only while the keyboard view and its window are visible. The
            // isShowing check prevents a repeat show and a second count. Any exception is caught
            // so that openDialog still returns normally.
            if (mInputViewManager.getKeyboardView().isShown() && mInputViewManager.getKeyboardView().getWindowVisibility() == View.VISIBLE) {
                if (!updateDialog.isShowing()) {
                    UserLog.addCount(UserLog.INDEX_UPDATA_GUIDE_SHOW);
                    updateDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }

    private void dismissDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    @Override
    void openDialog() {
        showUpdateDialog();
    }

    @Override
    void closeDialog() {
        dismissDialog();
    }

    @Override
    void onDialogOpened() {
        super.onDialogOpened();
        SimejiPreference.save(getPlusManager().getContext().getApplicationContext(), "key_appupdate", false, true);
    }

}
