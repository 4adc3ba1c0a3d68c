/*
 * Dialog that adds a new text stamp or edits the one at a given index through TextstampManager. An
 * index of -1 means add mode; any other index loads that entry into the text field and shows a
 * remove button in place of cancel. Every button click saves the manager, runs the optional
 * callback set by init(Runnable) and dismisses the dialog. OK is enabled only while the field
 * holds text.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

public class DialogAddAa extends Dialog implements TextWatcher{
	public static final String  KEY_INDEX = "key_index";
	
	public DialogAddAa(Context context,int theme, int mIndex) {
		super(context,theme);
		init(mIndex);
	}
	
	public DialogAddAa(Context context, int mIndex) {
		this(context, R.style.setting_dialog , mIndex);
	}
	
	/**
	 * The -1 initializer runs before the constructor body, and init then overwrites it with the
	 * caller's index.
	 */
	protected int mIndex = -1;
	protected EditText mCandidate;
	protected TextstampManager mTextstampManager;
	protected Runnable mOkListener;
	protected String mEditCandidate;
	
	
	/**
	 * Optional callback run after any button's handling and before dismiss; when it is null,
	 * nothing extra runs.
	 */
	public void init(Runnable mOkListener) {
		this.mOkListener = mOkListener;
	}
	
	private void init(final int mIndex){
		this.mIndex = mIndex;
		mTextstampManager = new TextstampManager(getContext());
		if(this.mIndex != -1){
			mEditCandidate = mTextstampManager.getAa(this.mIndex);
		}
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View d = inflater.inflate(R.layout.setting_dictionary_add_textstamp_df, null);
		mBtnOk = (Button)d.findViewById(R.id.setting_dic_addtextstamp_btn_ok);
		mBtnOk.setOnClickListener(mClick);
		mBtnOk.setEnabled(false);
		Button btnCancel = (Button)d.findViewById(R.id.setting_dic_addtextstamp_btn_cancel);
		btnCancel.setOnClickListener(mClick);
		Button btnRemove = (Button)d.findViewById(R.id.setting_dic_edittextstamp_btn_remove);
		btnRemove.setOnClickListener(mClick);
		
		if(this.mIndex != -1){
			btnCancel.setVisibility(View.GONE);
			btnRemove.setVisibility(View.VISIBLE);
		}
		
		mCandidate = (EditText)d.findViewById(R.id.setting_dic_addtextstamp_candidate);
		// The watcher is added before setText, so loading an existing stamp enables OK at once.
		mCandidate.addTextChangedListener(this);
		if(mEditCandidate != null){
			mCandidate.setText(mEditCandidate);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addContentView(d, params);
	}
	
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = getContext();
			if(context != null){
				int id = v.getId();
				switch(id){
				case R.id.setting_dic_addtextstamp_btn_ok:
					String aa = mCandidate.getText().toString();
					// In edit mode, text replaces the entry and empty text removes it; in add
					// mode, empty text adds nothing.
					if(mIndex >= 0){
						if(aa != null && aa.length() > 0){
							mTextstampManager.setAa(mIndex , aa);
						}else{
							mTextstampManager.remove(mIndex);
						}
					}else{
						if(aa != null && aa.length() > 0){
							mTextstampManager.addAa(aa);
						}
					}
					break;
				case R.id.setting_dic_edittextstamp_btn_remove:
					mTextstampManager.remove(mIndex);
					break;
				}
				// Cancel matches no case, so it still reaches this save and the callback, with no
				// change made to the stamps.
				mTextstampManager.save();
				if(mOkListener != null){
					mOkListener.run();
				}
				dismiss();
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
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
