/*
 * Provides a reusable two-button confirmation dialog whose title and body come from string
 * resources and whose outcome is reported through ConfirmDialogListener. The setters return the
 * dialog so calls chain, and the two static builders use them to make dialogs that write a boolean
 * option preference. Clicks and the back key only forward to the listener; the dialog never
 * dismisses itself, so each listener must call dismiss(), as the builders do.
 */
package jp.obdanor.simeji.newsetting;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

public class DialogConfirm extends Dialog implements View.OnClickListener {

	TextView mTitleTextView;
	TextView mContentTextView;
	Button mCancelButton;
	Button mOkButton;
	/**
	 * May be null; then the buttons and the back key do nothing and the dialog stays open.
	 */
	ConfirmDialogListener mListener;

	/**
	 * onOk comes only from the ok button; onCancel comes from the cancel button or the back key.
	 */
	public interface ConfirmDialogListener {
		public void onOk();
		public void onCancel();
	}
	
	public DialogConfirm(Context context, int theme) {
		super(context, theme);
		
		init();
	}
	
	public DialogConfirm(Context context) {
		this(context, R.style.setting_dialog);
	}
	
	/**
	 * Runs in the constructor, so the views exist and the setters can be called before show().
	 */
	private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setting_dialog_confirm, null);
		mTitleTextView = (TextView) view.findViewById(R.id.title);
		mContentTextView = (TextView) view.findViewById(R.id.content);
        mCancelButton = (Button) view.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);
        mOkButton = (Button) view.findViewById(R.id.ok);
        mOkButton.setOnClickListener(this);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(view, params);
	}
	
	/**
	 * Takes a string resource id, not text.
	 */
	public DialogConfirm setTitleText(int r) {
		mTitleTextView.setText(r);
		return this;
	}
	
	public DialogConfirm setContentText(int r) {
		mContentTextView.setText(r);
		return this;
	}
	
	public DialogConfirm setConfirmListener(ConfirmDialogListener l) {
		mListener = l;
		return this;
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
        switch (id) {
            case R.id.ok:
                if (mListener != null) {
                	mListener.onOk();
                }
                break;

            case R.id.cancel:
            	if (mListener != null) {
                	mListener.onCancel();
                }
            	break;

            default:
            	break;
        }
	}
	
	/**
	 * Replaces the default back handling, which would cancel the dialog, with a call to onCancel;
	 * without a listener the back key leaves the dialog open.
	 */
	@Override
	public void onBackPressed() {
		if (mListener != null) {
        	mListener.onCancel();
        }
	}

    /**
     * Builds the kaomoji prompt: OK saves opt_input_kaomoji as false, and cancel or back saves it
     * as true, each then dismissing. The caller still has to show() the returned dialog.
     */
    public static DialogConfirm buildKaomojiDialog(final Context context) {
        final DialogConfirm dialogConfirm = new DialogConfirm(context);
        dialogConfirm.setTitleText(R.string.dialog_kaomoji_title)
                     .setContentText(R.string.dialog_kaomoji_content)
                     .setConfirmListener(new DialogConfirm.ConfirmDialogListener() {
                         @Override
                         public void onOk() {
                             SimejiPreference.save(context, "opt_input_kaomoji", false);
                             dialogConfirm.dismiss();
                         }

                         @Override
                         public void onCancel() {
                             SimejiPreference.save(context, "opt_input_kaomoji", true);
                             dialogConfirm.dismiss();
                         }
                     });
        return dialogConfirm;
    }


    /**
     * Same pattern for opt_input_funny_convert: OK stores false, and cancel or back stores true.
     */
    public static DialogConfirm buildFunnyConvertDialog(final Context context) {
        final DialogConfirm dialogConfirm = new DialogConfirm(context);
        dialogConfirm.setTitleText(R.string.dialog_funny_convert_title)
                     .setContentText(R.string.dialog_funny_convert_content)
                     .setConfirmListener(new DialogConfirm.ConfirmDialogListener() {
                         @Override
                         public void onOk() {
                             SimejiPreference.save(context, "opt_input_funny_convert", false);
                             dialogConfirm.dismiss();
                         }

                         @Override
                         public void onCancel() {
                             SimejiPreference.save(context, "opt_input_funny_convert", true);
                             dialogConfirm.dismiss();
                         }
                     });
        return dialogConfirm;
    }

}
