/*
 * Offers the Wiki consent dialog over the keyboard through the BaseDialogPlus hooks. Input-view
 * starts reach the base class only for fields accepted by WikiPlus.checkInputInGoogle, and only in
 * portrait. In landscape, openDialog just stores key_first_show_wiki as true instead of showing
 * anything. Each show builds a new UseWikiAgreementDialog, releases search and Ydn ads, and
 * attaches the dialog to the keyboard window. The static isShowing flag tracks the dialog and is
 * reset on close, on dismissal or when a show fails. If the input view finishes without agreement,
 * opt_input_wiki is forced back to false.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.ad.ydn.YdnAdFacade;
import jp.obdanor.simeji.util.Util;
import jp.co.cymera.openwnn.InputViewManager;

public class WikiDialogPlus extends BaseDialogPlus{

    private Dialog mUseWikiAgreementDialog;

    public WikiDialogPlus(IPlusManager plusManager) {
        super(plusManager);
    }

    /**
     * Set just before the dialog is shown; cleared by closeDialog and onDialogClosed.
     */
    public static boolean isShowing = false;
    /**
     * Returns without doing anything when there is no input view manager or keyboard view; in
     * those cases ads stay untouched and isShowing is unchanged.
     */
    public void showCanUseWikiDialog() {
        InputViewManager mInputViewManager = getPlusManager().getPlusConnector().getInputViewManager();
        if (mInputViewManager == null) {
            return;
        }
        // A new dialog replaces the reference on each call, so closeDialog can only dismiss the
        // most recently created one.
        mUseWikiAgreementDialog = new UseWikiAgreementDialog(getPlusManager().getContext());
        mUseWikiAgreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogClosed();
            }
        });
        Window window = mUseWikiAgreementDialog.getWindow();
        View view = mInputViewManager.getKeyboardView();
        if(view!= null ){
            // Ads are released before the dialog is attached, even if the visibility check below
            // then prevents showing.
            SearchAdPlus.getInstance(getPlusManager()).release();
            YdnAdFacade.getInstance().cancelYdn();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = view.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            try {
                if (mInputViewManager.getKeyboardView().isShown() && mInputViewManager.getKeyboardView().getWindowVisibility() == View.VISIBLE) {
                    if(!mUseWikiAgreementDialog.isShowing()) {
                        UserLog.addCount(UserLog.INDEX_WIKI_DIALOG_SHOW_COUNT);
                        // Set before show so it already reads true while show runs. If an
                        // exception is thrown, the dialog reference is dropped and the flag is
                        // reset.
                        isShowing = true;
                        mUseWikiAgreementDialog.show();
                    }
                }
            } catch (Exception e) {
                mUseWikiAgreementDialog = null;
                isShowing = false;
            }
        }
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        if (WikiPlus.getInstance(PlusManager.getInstance()).checkInputInGoogle(attribute) &&!Util.isLand(App.instance)) {
            super.onStartInputView(attribute, restarting);
        }
    }

    @Override
    public void onFinishInputView() {
        super.onFinishInputView();
        // Unless agreement is stored as true, opt_input_wiki is switched off every time the
        // keyboard view finishes.
        if(!SimejiPreference.load(PlusManager.getInstance().getContext(), "key_has_agree_show_wiki", false, false)) {
            SimejiPreference.save(PlusManager.getInstance().getContext(), "opt_input_wiki", false);
        }
    }

    @Override
    void openDialog() {
        if (Util.isLand(PlusManager.getInstance().getContext())) {
            SimejiPreference.save(PlusManager.getInstance().getContext(), "key_first_show_wiki", true);
        } else {
            showCanUseWikiDialog();
        }
    }

    @Override
    void closeDialog() {
        if (mUseWikiAgreementDialog != null && mUseWikiAgreementDialog.isShowing()) {
            mUseWikiAgreementDialog.dismiss();
            // Cleared here directly, as well as by the dismiss listener, which calls
            // onDialogClosed.
            isShowing = false;
        }
    }

    @Override
    void onDialogOpened() {
        super.onDialogOpened();
        Context context = PlusManager.getInstance().getContext();
        if (context != null) {
            // Clears key_first_show_wiki and records the open time in milliseconds; nothing is
            // saved if the context is null.
            SimejiPreference.save(context, "key_first_show_wiki", false);
            SimejiPreference.setLongPreference(context, "key_real_time_about_show_again", System.currentTimeMillis());
        }
    }

    @Override
    void onDialogClosed() {
        super.onDialogClosed();
        isShowing = false;
    }
}
