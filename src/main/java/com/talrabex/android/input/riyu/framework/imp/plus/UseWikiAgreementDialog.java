/*
 * Presents a consent dialog for the Wiki input option, with a toggle, an info link, an agree
 * button and a cancel button. The toggle starts selected and controls whether the agree button is
 * enabled. Agree stores key_has_agree_show_wiki and opt_input_wiki as true and refreshes WikiPlus
 * data. Cancel and the back key store both keys as false. The info link opens the terms page in
 * SimejiWebViewActivity, sets key_first_show_wiki to true and dismisses without storing a choice.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.skin.SimejiWebViewActivity;

public class UseWikiAgreementDialog extends Dialog {

    private TextView mAgreeTv;

    /**
     * Mirrors the selected state of the enable toggle and the enabled state of the agree button;
     * all three must change together.
     */
    private boolean mIsEnable;

    private TextView mCancleTv;

    public UseWikiAgreementDialog(Context context) {
        super(context, R.style.dialogNoTitleDialogInstructionClose);
        setContentView(R.layout.dialog_agreement_for_use_wiki);

        // Instance field initialisers run before the constructor body, so both listener fields are
        // already non-null when initView and setOnKeyListener use them.
        initView();
        setOnKeyListener(listerer);
    }

    private void initView() {
        ImageView enable = (ImageView) findViewById(R.id.enable);
        TextView uriInfo = (TextView) findViewById(R.id.uriinfo);
        mAgreeTv = (TextView) findViewById(R.id.agree);
        mCancleTv = (TextView) findViewById(R.id.cancel);

        enable.setSelected(true);
        enable.setOnClickListener(listener);
        uriInfo.setOnClickListener(listener);
        mAgreeTv.setOnClickListener(listener);
        mCancleTv.setOnClickListener(listener);

        mIsEnable = true;
        mAgreeTv.setEnabled(mIsEnable);
        mAgreeTv.setClickable(mIsEnable);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.enable:
                    // Flipping from true to false disables the agree button, so consent can only
                    // be given while the toggle is selected.
                    mIsEnable = !mIsEnable;
                    ((ImageView) v).setSelected(mIsEnable);
                    mAgreeTv.setEnabled(mIsEnable);
                    mAgreeTv.setClickable(mIsEnable);
                    break;
                case R.id.uriinfo:
                    UserLog.addCount(UserLog.INDEX_WIKI_CLICK_ABOUT);
                    Intent intent = new Intent(PlusManager.getInstance().getContext(), SimejiWebViewActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that
                    // is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    String uriPath1 = "http://terms.example/static/page/tou/android/wiki/";
                    Uri uri1 = Uri.parse(uriPath1);
                    intent.setData(uri1);
                    PlusManager.getInstance().getContext().startActivity(intent);
                    SimejiPreference.save(PlusManager.getInstance().getContext(), "key_first_show_wiki", true);
                    dismiss();
                    break;
                case R.id.agree:
                    UserLog.addCount(UserLog.INDEX_WIKI_OK_ACOUNT);
                    SimejiPreference.save(v.getContext(), "key_has_agree_show_wiki", true);
                    SimejiPreference.save(v.getContext(), "opt_input_wiki", true);
                    WikiPlus.getInstance(PlusManager.getInstance()).updateData();
                    dismiss();
                    break;
                case R.id.cancel:
                    UserLog.addCount(UserLog.INDEX_WIKI_CANCLE_COUNT);
                    SimejiPreference.save(v.getContext(), "key_has_agree_show_wiki", false);
                    SimejiPreference.save(v.getContext(), "opt_input_wiki", false);
                    dismiss();
                    break;
            }
        }
    };

    DialogInterface.OnKeyListener listerer = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The back key counts as declining. This listener also runs for key-up, so the same
            // values may be written twice.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                SimejiPreference.save(PlusManager.getInstance().getContext(), "key_has_agree_show_wiki", false);
                SimejiPreference.save(PlusManager.getInstance().getContext(), "opt_input_wiki", false);
            }
            // Returning false leaves the event unconsumed, so the dialog's normal back handling
            // still closes it.
            return false;
        }
    };

}
