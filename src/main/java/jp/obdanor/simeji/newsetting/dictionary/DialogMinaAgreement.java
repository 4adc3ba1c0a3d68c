/*
 * Agreement dialog: Agree stores the pass flag in preferences, and both buttons report their id to
 * the DialogDismissListener and then dismiss. A back key or a cancel reports the refusal id
 * instead. mRefusalReported allows only one refusal report per showing, and onStart clears it each
 * time the dialog is shown.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

public class DialogMinaAgreement extends Dialog {

    public static final String CHILD_TAG = "SettingDictionaryMinaAgreementDialogFragment";

    public DialogMinaAgreement(Context context) {
        this(context, R.style.setting_dialog);
    }

    public DialogMinaAgreement(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.setting_mina_agreement_df, null);

        Button b = (Button) v.findViewById(R.id.mina_agree_agree);
        b.setOnClickListener(mClick);

        b = (Button) v.findViewById(R.id.mina_agree_NOTagree);
        b.setOnClickListener(mClick);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(v, lp);
    }

    /**
     * Only Agree writes the preference, and Not agree just reports. With a null context nothing is
     * reported and the dialog is not dismissed. dismiss, unlike cancel, does not run the cancel
     * override, so each click reports once.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.mina_agree_agree:
                    SimejiPreference.setIsPassMina(context, true);
                    if (mOnDialogDismissListener != null) {
                        mOnDialogDismissListener.onDismiss(v.getId());
                    }
                    break;
                case R.id.mina_agree_NOTagree:
                    if (mOnDialogDismissListener != null) {
                        mOnDialogDismissListener.onDismiss(v.getId());
                    }
                    break;

                default:
            }

            dismiss();
        }
    };

    /**
     * Reports refusal on back key-down, before the default back handling cancels the dialog. The
     * flag stops repeated key-down events from reporting again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !mRefusalReported) {
            mRefusalReported = true;
            mOnDialogDismissListener.onDismiss(R.id.mina_agree_NOTagree);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cancel() {
        // When back cancels the dialog, the refusal has already been reported and is not
        // reported again here.
        super.cancel();
        // Covers cancels that were not preceded by a back key-down here.
        if (!mRefusalReported) {
            mRefusalReported = true;
            mOnDialogDismissListener.onDismiss(R.id.mina_agree_NOTagree);
        }
    }

    /**
     * Cleared on each showing so that a reused dialog can report refusal again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mRefusalReported = false;
    }

    /**
     * True once a refusal has been reported during the current showing.
     */
    private boolean mRefusalReported;

    /**
     * Must be set before the user can press back or cancel, because those paths call it without a
     * null check.
     */
    private DialogDismissListener mOnDialogDismissListener;

    public void setOnDialogDismissListener(DialogDismissListener listener) {
        mOnDialogDismissListener = listener;
    }

}
