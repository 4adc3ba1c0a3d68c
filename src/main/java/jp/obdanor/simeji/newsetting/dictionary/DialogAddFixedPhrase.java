/*
 * Dialog for adding, editing or removing a fixed phrase held by the caller's FixedPhraseManager.
 * An index of -1 opens the dialog empty for adding; any other index loads the phrase at that
 * position and shows a remove button in place of cancel. Each button click applies its change, if
 * any, to the manager and then dismisses the dialog.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talrabex.android.input.riyu.R;

public class DialogAddFixedPhrase extends Dialog implements TextWatcher , View.OnClickListener{
	private FixedPhraseManager mFixedPhraseManager;
	private int mIndex;
	private EditText mFixedPhraseEditText;
	
	public DialogAddFixedPhrase(Context context,FixedPhraseManager fixedPhraseManager,int index) {
		this(context,R.style.setting_dialog,fixedPhraseManager,index);
	}
	
	public DialogAddFixedPhrase(Context context,int theme,FixedPhraseManager fixedPhraseManager,int index) {
		super(context,theme);
		this.mFixedPhraseManager = fixedPhraseManager;
		this.mIndex = index;
		initDialog(context);
	}

	private void initDialog(Context context) {
		String content = null;
		if(mIndex != -1){
			content = mFixedPhraseManager.getFixPhraseAtPosition(mIndex);
		}
		final View contentView = View.inflate(context, R.layout.setting_dictionary_add_fixedphrase_df, null);
		mBtnOk = (Button) contentView.findViewById(R.id.setting_dic_add_fixedphrase_btn_ok);
		mBtnOk.setOnClickListener(this);
		Button btnCancel = (Button) contentView.findViewById(R.id.setting_dic_add_fixedphrase_btn_cancel);
		btnCancel.setOnClickListener(this);
		Button btnRemove = (Button) contentView.findViewById(R.id.setting_dic_add_fixedphrase_btn_remove);
		btnRemove.setOnClickListener(this);
		mFixedPhraseEditText = (EditText) contentView.findViewById(R.id.setting_dic_add_fixedphrase_candidate);
		mFixedPhraseEditText.addTextChangedListener(this);
		mBtnOk.setEnabled(false);
		// Runs only when a phrase was loaded; setText fires the watcher added above, so OK starts
		// enabled.
		if(content != null){
			mFixedPhraseEditText.setText(content);
			btnCancel.setVisibility(View.GONE);
			btnRemove.setVisibility(View.VISIBLE);
		}
		this.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		// Cancel matches no case and only dismisses.
		switch(v.getId()){
		case R.id.setting_dic_add_fixedphrase_btn_remove:
			mFixedPhraseManager.removeFixedPhrase(mIndex);
			break;
		case R.id.setting_dic_add_fixedphrase_btn_ok:
			// The text is trimmed before the check, but the watcher counts untrimmed length. So
			// for "  " OK is enabled, yet pressing it adds or edits nothing.
			String content = mFixedPhraseEditText.getText().toString().trim();
			if(content.length() > 0){
				if(mIndex != -1){
					mFixedPhraseManager.editFixedPhrase(mIndex, content);
				}else{
					mFixedPhraseManager.addFixedPhrase(content);
				}
			}
			break;
		}
		dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(s.length() > 0){
			mBtnOk.setEnabled(true);
		}else{
			mBtnOk.setEnabled(false);
		}
	}
	
	private Button mBtnOk;
}
