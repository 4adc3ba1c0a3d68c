/*
 * Shows a cloud-setting introduction popup as a dialog attached to the keyboard window, using the
 * open and close flow of its base. openDialog builds or reuses one shared static dialog and fills
 * it with a new introduction view whose close button dismisses it. The dialog is shown only when
 * the preferences, the input view manager and the keyboard view's visibility allow it. Every
 * dismissal calls onDialogClosed, which hands over to the next plus.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UpdateDialog;

import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.obdanor.simeji.popupsetting.PopupSettingIntroduction;
import jp.co.cymera.openwnn.InputViewManager;

public class CloudPopupPlus extends BaseDialogPlus {

    /**
     * Static, so one dialog is shared by all instances and reused across openings. It is reset to
     * null when showing throws.
     */
    static Dialog mPopupCloudGuideDialog = null;

    UpdateDialog updateDialog;

    public CloudPopupPlus(IPlusManager plusManager) {
        super(plusManager);

    }

    private void showNewIntroduction() {
        // Shows nothing when the app-update flag is set, when the cloud setting is already on, or
        // when there is no input view manager.
        if (!SimejiPreference.getBooleanPreference(getPlusManager().getContext(),
                "key_appupdate", false)) {
            if (!SimejiPreference.getIsCloud(getPlusManager().getContext().getApplicationContext())) {
                Context context = getPlusManager().getContext();
                InputViewManager mInputViewManager = getPlusManager().getPlusConnector()
                        .getInputViewManager();
                if (mInputViewManager != null) {
                    PopupSettingIntroduction popupIntro = new PopupSettingIntroduction(
                            OpenWnnSimeji.getInstance());
                    if (mPopupCloudGuideDialog == null) {
                        // Created only once and then reused with new content.
                        mPopupCloudGuideDialog = new Dialog(context,
                                R.style.dialogNoTitleDialogInstructionClose);
                    }
                    // A fresh introduction view replaces the content on each call.
                    mPopupCloudGuideDialog.setContentView(popupIntro);
                    popupIntro.setPopupWindowClose(new PopupSettingIntroduction.IPopupWindowClose() {
                        @Override
                        public void close() {
                            dismissDialog();
                        }
                    });
                    Window window = mPopupCloudGuideDialog.getWindow();
                    // Any dismissal, whether from the close button or from closeDialog, runs
                    // onDialogClosed. That unregisters this plus and registers the next one.
                    mPopupCloudGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onDialogClosed();
                        }
                    });
                    WindowManager.LayoutParams lp = window.getAttributes();
                    SimejiKeyboardView kv = mInputViewManager.getKeyboardView();
                    // The dialog takes the keyboard view's window token and the attached-dialog
                    // type so that it is placed over the input method's window.
                    lp.token = kv.getWindowToken();
                    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(lp);
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                    try {
                        // The dialog is shown only while the keyboard view is on screen and its
                        // window is visible, and never while it is already showing.
                        if (mInputViewManager.getKeyboardView().isShown()
                                && mInputViewManager.getKeyboardView().getWindowVisibility() == View.VISIBLE) {
                            if (!mPopupCloudGuideDialog.isShowing()) {
                                mPopupCloudGuideDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        // Dropping the shared dialog makes the next call build a new one instead
                        // of reusing the failed one.
                        mPopupCloudGuideDialog = null;
                    }
                }
            }
        }
    }

    private void dismissDialog() {
        if (mPopupCloudGuideDialog != null && mPopupCloudGuideDialog.isShowing()) {
            mPopupCloudGuideDialog.dismiss();
        }
    }

    @Override
    void openDialog() {
        showNewIntroduction();
    }

    @Override
    void closeDialog() {
        dismissDialog();
    }

    @Override
    void onDialogOpened() {
        super.onDialogOpened();
        // Clears the show-cloud-popup preference when the open starts, even if the checks in
        // showNewIntroduction then keep the dialog hidden.
        SimejiPreference.setShowCloudPopup(getPlusManager().getContext(), false);
    }

}
