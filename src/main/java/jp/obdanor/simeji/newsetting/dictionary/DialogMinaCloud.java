/*
 * Asks whether to use the cloud: Yes saves the cloud preference, and both buttons report their id
 * to the listener and then dismiss. Back key-down reports cloud_no at once. mBackReported then
 * keeps the cancel that the default back handling triggers from reporting it a second time. Key-up
 * clears the flag for the next press, and a cancel without a preceding back key-down reports
 * cloud_no itself.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

/**
 * Dialogo de confirmacion de ingreso a la nube.
 */

public class DialogMinaCloud extends Dialog {

    /**
     * Must be set before back or cancel can occur, because those paths call it without a null
     * check.
     */
    private DialogDismissListener mOnDialogDismissListener;

    /**
     * True from a back key-down until its key-up has been handled.
     */
    private boolean mBackReported;

    public DialogMinaCloud(Context context, int theme) {
        super(context, theme);
        init();
    }

    public DialogMinaCloud(Context context) {
        this(context, R.style.setting_dialog);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.setting_cloud_df, null);

        Button uploadButton = (Button) v.findViewById(R.id.cloud_yes);
        uploadButton.setOnClickListener(mClick);

        uploadButton = (Button) v.findViewById(R.id.cloud_no);
        uploadButton.setOnClickListener(mClick);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                           LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(v, lp);
    }

    @Override
    public void cancel() {
        super.cancel();
        // A back press reports cloud_no in onKeyDown, so it is not reported again here.
        if (!mBackReported) {
            mOnDialogDismissListener.onDismiss(R.id.cloud_no);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !mBackReported) {
            mBackReported = true;
            mOnDialogDismissListener.onDismiss(R.id.cloud_no);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // super runs first because the default back handling cancels the dialog from key-up.
        // Clearing the flag only afterward keeps cancel from reporting twice.
        boolean handled = super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackReported = false;
        }
        return handled;
    }

    /**
     * Buttons close through dismiss, which does not run the cancel override, so each click reports
     * exactly once. A null context skips both reporting and dismissing.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = getContext();
            if (context == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.cloud_yes:
                    SimejiPreference.setIsCloud(context, true);
                    if (mOnDialogDismissListener != null) {
                        mOnDialogDismissListener
                                .onDismiss(R.id.cloud_yes);
                    }
                    break;
                case R.id.cloud_no:
                    if (mOnDialogDismissListener != null) {
                        mOnDialogDismissListener.onDismiss(R.id.cloud_no);
                    }
                    break;
                default:
            }

            dismiss();

        }
    };

    public void setOnDialogDismissListener(DialogDismissListener listener) {
        mOnDialogDismissListener = listener;
    }
}
