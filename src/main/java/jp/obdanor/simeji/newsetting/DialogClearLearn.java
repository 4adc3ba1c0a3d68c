/*
 * Asks the user to confirm clearing the learning dictionary. OK calls
 * LearningDictionaryOperation.clearLearn, shows a completion toast and then closes, while cancel
 * just closes. Both buttons share one listener that switches on the view id.
 */
package jp.obdanor.simeji.newsetting;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.ime.engine.LearningDictionaryOperation;
import jp.obdanor.simeji.util.Util;

public class DialogClearLearn extends Dialog {
	
	public DialogClearLearn(Context context, int theme) {
		super(context, theme);
		
		init();
	}
	
	public DialogClearLearn(Context context) {
		this(context, R.style.setting_dialog);
	}
	
	/**
	 * Inflates the layout without a parent and adds it filling the dialog window, giving both
	 * buttons the same mClick listener.
	 */
	private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setting_dictionary_clear_learning_df, null);

        Button btn = (Button) view.findViewById(R.id.pref_dialog_btn_cancel);
        btn.setOnClickListener(mClick);
        btn = (Button) view.findViewById(R.id.pref_dialog_btn_ok);
        btn.setOnClickListener(mClick);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(view, params);
	}
	
	private android.view.View.OnClickListener mClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            switch (id) {
                case R.id.pref_dialog_btn_ok:
                	// The clear runs synchronously on the click's thread, so the toast and the
                	// dismissal come only after clearLearn returns without throwing.
                	LearningDictionaryOperation.clearLearn(getContext());
                	Util.showToast(getContext(), R.string.dialog_clear_learning_dictionary_done);
                	// falls through to close the dialog

                case R.id.pref_dialog_btn_cancel:
                	dismiss();
                	break;

                default:
                	break;
            }
        }
    };

}
