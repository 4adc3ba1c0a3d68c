/*
 * Upload choice dialog: the two buttons report their id to the DialogDismissListener and then
 * dismiss, and no preference is written here. The info image button opens a DialogMinaInfo on top
 * and leaves this dialog open. Only the one-argument constructor builds the content.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

public class DialogMinaMutliUpload extends Dialog {
    public static final String CHILD_TAG = "SettingDictionaryMinaUploadDialogFragment";

    private ImageButton mMinaInfo;

    private Button mSusu;

    private Button mSinai;

    /**
     * Does not call init, so a dialog made with this constructor has no content or listeners. The
     * one-argument constructor calls init after delegating here.
     */
    public DialogMinaMutliUpload(Context context, int theme) {
        super(context, theme);
    }

    public DialogMinaMutliUpload(Context context) {
        this(context, R.style.setting_dialog);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.setting_mina_upload_df, null);

        mMinaInfo = (ImageButton) view.findViewById(R.id.mina_upload_title_info);
        mMinaInfo.setOnClickListener(mClick);

        mSusu = (Button) view.findViewById(R.id.mina_upload_suru);
        mSusu.setOnClickListener(mClick);

        mSinai = (Button) view.findViewById(R.id.mina_upload_sinai);
        mSinai.setOnClickListener(mClick);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(view, lp);
    }

    /**
     * The two buttons report and then close. The info button only shows a new DialogMinaInfo on
     * the same context, so returning from it comes back to this dialog. A null context ignores the
     * click.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        public void onClick(View v) {
            Context context = getContext();
            if (context == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.mina_upload_suru:
                    if (mOnDialogDismissListener != null) {
                        mOnDialogDismissListener
                                .onDismiss(R.id.mina_upload_suru);
                    }
                    dismiss();
                    break;
                case R.id.mina_upload_sinai:
                    if (mOnDialogDismissListener != null) {
                        mOnDialogDismissListener.onDismiss(R.id.mina_upload_sinai);
                    }
                    dismiss();
                    break;
                case R.id.mina_upload_title_info:
                    Dialog dialog = new DialogMinaInfo(DialogMinaMutliUpload.this.getContext());
                    dialog.show();
                    break;
                default:
            }
        }
    };

    /**
     * May be left unset; each click checks it for null before reporting.
     */
    private DialogDismissListener mOnDialogDismissListener;

    public void setOnDialogDismissListener(DialogDismissListener listener) {
        mOnDialogDismissListener = listener;
    }

}
