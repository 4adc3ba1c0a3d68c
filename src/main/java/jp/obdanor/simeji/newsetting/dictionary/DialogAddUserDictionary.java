/*
 * Shows a dialog where the user types a reading (stroke) and a candidate word and saves the pair
 * to the user dictionary, either as a new word or as a replacement for a word being edited. A
 * checkbox can also send the pair through MinaUploadTask. Ticking it may open an agreement dialog,
 * and pressing OK may open a cloud-consent dialog; both report back through onDismiss, which
 * unchecks the box, uploads the pair stashed at OK time, or shows a toast. Calling
 * changeToFistUploadToCloud switches OK to a second path that adds, uploads and broadcasts the
 * word. Whether a child dialog was opened decides if the dictionary guide dialog is enabled when
 * this dialog closes.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.MinaUploadTask;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.ime.engine.UserDictionaryOperation;
import jp.obdanor.simeji.cloudservices.guide.UserDictGuideDialog;
import jp.obdanor.simeji.util.Util;
import jp.co.cymera.openwnn.WnnWord;

/**
 * Acts as the dismiss listener for the agreement and cloud dialogs it opens, so their button
 * results come back to this instance.
 */
public class DialogAddUserDictionary extends Dialog implements DialogDismissListener{
	
	private Context mContext;
	private EditText mStroke;
	private EditText mCandidate;
	private ImageButton mImgBtn;
	private Button mBtnOk;
	private CheckBox mMinaCheckBox;
	private RelativeLayout mRelativeLayout;
	private TextView mAddDicIntroduction;
	private TextView mTitle;
	
	/**
	 * Only the constructor that takes an old pair sets this; when true, OK deletes the old pair
	 * before adding the new one.
	 */
	private boolean isEdit = false;
	private String mEditStroke;
	private String mEditCandidate;
	// if user want to save this word to local and network must check the user is saved the word success or not
	private boolean isFirstSaveToLocal = true;

	
	/**
	 * Copies of the field text taken at each OK press; upload() reads them later, when the cloud
	 * dialog answers yes.
	 */
	private String mTmpStroke;
	private String mTmpCandidate;
	
	private static final String EXTRA_STROKE = "SettingDictionaryAddUserDialogFragment_stoke";
	private static final String EXTRA_CANDIDATE = "SettingDictionaryAddUserDialogFragment_candidate";
	private static final String EXTRA_LANG = "SettingDictionaryAddUserDialogFragment_lang";
	private UserDictionaryOperation mOperation;
	private boolean mIsJp;
	/**
	 * Set whenever a child dialog is opened during this session; OK reads it to decide about the
	 * guide dialog, then clears it.
	 */
	private boolean isDialogShowed = false;
	
	/**
	 * Edit mode: the old pair is stored before init() runs, because init() uses it to prefill the
	 * two fields.
	 */
	public DialogAddUserDictionary(Context context, String editStroke, String editCandidate, boolean isJp) {
		super(context,R.style.setting_dialog);
		mContext = context;
		isEdit = true;
		mEditStroke = editStroke;
		mEditCandidate = editCandidate;
		mIsJp = isJp;
		mOperation = new UserDictionaryOperation(mIsJp);
		init();
	}
	

	public DialogAddUserDictionary(Context context, boolean isJp) {
		super(context, R.style.setting_dialog);
		mContext = context;
		isEdit = false;
		mIsJp = isJp;
		mOperation = new UserDictionaryOperation(mIsJp);
		init();
	}
	// notifies receivers about the word that was added
	private String mStrStoke;
	private String mStrCandidate;
	/**
	 * Broadcasts the last word saved on the second OK path, with stroke and candidate extras;
	 * nothing is sent if either value is null or empty.
	 */
	private void sendBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction("simeji.action.add.word");
		Bundle bundle = new Bundle();

		String stroke = getStroke();
		String candidate = getCandidate();
		if (stroke!=null && !stroke.equals("") &&
				candidate != null && !candidate.equals("")) {
			bundle.putString("stroke", stroke);
			bundle.putString("candidate", candidate);

			intent.putExtras(bundle);

			getContext().sendBroadcast(intent);
		}
	}
	
	
	/**
	 * Only replaces the stored old pair. The text fields are not refilled, so this changes just
	 * what OK compares against and, in edit mode, deletes.
	 */
	public void editDict(String oldWord,String newWord) {
		mEditStroke = oldWord;
		mEditCandidate = newWord;
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View addDicDialog =  mInflater.inflate(R.layout.setting_dictionary_add_user_df, null);
	    mRelativeLayout = (RelativeLayout)addDicDialog.findViewById(R.id.sub_layout);
	    mAddDicIntroduction = (TextView)addDicDialog.findViewById(R.id.add_dic_introduction);
	    mTitle = (TextView)addDicDialog.findViewById(R.id.title);
	    mBtnOk = (Button) addDicDialog.findViewById(R.id.setting_dic_adduser_btn_ok);
	    mBtnOk.setOnClickListener(mClick);
	    // OK starts disabled and only mWatcher enables it. The candidate field is prefilled before
	    // its watcher is attached, so in edit mode OK stays disabled until the user types.
	    mBtnOk.setEnabled(false);
	    Button btnCancel = (Button) addDicDialog.findViewById(R.id.setting_dic_adduser_btn_cancel);
	    btnCancel.setOnClickListener(mClick); 
	   
	    mImgBtn = (ImageButton)addDicDialog.findViewById(R.id.setting_dictionary_add_mina_info);
	    mImgBtn.setOnClickListener(mClick);
	    LinearLayout minaLayout = (LinearLayout)addDicDialog.findViewById(R.id.mina_linearlayout);
	    // Tapping anywhere on the row toggles the checkbox through mClick.
	    minaLayout.setOnClickListener(mClick);
	    mMinaCheckBox = (CheckBox)addDicDialog.findViewById(R.id.mina_checkbox);
	    mMinaCheckBox.setOnCheckedChangeListener(mChecked);
	   
	    mStroke = (EditText)addDicDialog.findViewById(R.id.setting_dic_adduser_stroke);
	    if (isEdit && mEditStroke != null) {
	    	mStroke.setText(mEditStroke);
	    }
	    mStroke.addTextChangedListener(mWatcher);


	    mCandidate = (EditText)addDicDialog.findViewById(R.id.setting_dic_adduser_candidate);
	    if (isEdit && mEditCandidate != null) {
	    	mCandidate.setText(mEditCandidate);
	    }
	    mCandidate.addTextChangedListener(mWatcher);

	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

	    addContentView(addDicDialog, layoutParams);
	}
	
	/**
	 * The agreement dialog's choice arrives later in onDismiss; the flag records that a child
	 * dialog was opened.
	 */
	private void showAgreement() {
		DialogMinaAgreement agreeDialog = new DialogMinaAgreement(getContext());
		agreeDialog.setOnDialogDismissListener(this);
		agreeDialog.show();
		isDialogShowed = true;
	}
	
	private void showCloud() {
		DialogMinaCloud cloudDialog = new DialogMinaCloud(getContext());
		cloudDialog.setOnDialogDismissListener(this);
		cloudDialog.show();
		isDialogShowed = true;
	}
	
	private void upload() {
		if (null != mContext) {
			uploadWord(mContext, mTmpStroke, mTmpCandidate);
		}
	}
	
	private void uploadWord(Context context, String stroke, String candidate) {
		MinaUploadTask task = new MinaUploadTask(context, false);
		WnnWord word = new WnnWord(candidate, stroke);
		task.execute(word);
	}
	
	/**
	 * In secret mode a tick is undone at once; that setChecked(false) calls this listener again
	 * with false, which does nothing. Otherwise a tick shows the agreement only if it has not been
	 * passed yet.
	 */
	private CompoundButton.OnCheckedChangeListener mChecked = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	Context context = getContext();
        	if (context != null) {
        		// in secret mode, Mina cannot be used
            	if (isChecked && SimejiPreference.getBooleanPreference(context, "opt_secret_mode", false)) {
            		mMinaCheckBox.setChecked(false);
            		Toast.makeText(context, R.string.mina_secreton_toast, Toast.LENGTH_SHORT).show();
            	}
            	else {
            		if (buttonView.getId() == R.id.mina_checkbox) {
                		if (isChecked) {
                			if (!SimejiPreference.getIsPassMina(context)) {
                				showAgreement();
                			}
                		}
                	}
            	}
        	}	
        }
	};
	
	@Override
	public void onDismiss(int result) {
		// Refusing the agreement unchecks the box; a yes from the cloud dialog uploads the pair
		// stashed at the last OK press; a no shows a failure toast.
		switch (result) {
			case R.id.mina_agree_NOTagree:
				mMinaCheckBox.setChecked(false);
				break;
			case R.id.cloud_yes:
				upload();
				break;
			case R.id.cloud_no:
				Util.showToast(getContext(), R.string.mina_toast_mutli_fail);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Sends later OK presses down the second path. Ticking the box here runs mChecked, so secret
	 * mode or a pending agreement can still apply.
	 */
	public void changeToFistUploadToCloud() {
		isFirstSaveToLocal = false;
		mAddDicIntroduction.setText(R.string.ranking_touroku);
		mMinaCheckBox.setChecked(true);
		mTitle.setText(R.string.ranking_add_dic_title);
    }
	
	
	public String getStroke()
	{
		return mStrStoke;
	}
	
	public String getCandidate()
	{
		return mStrCandidate;
	}
	
	private View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Context context = getContext();
	    	if (context != null) {
	    		switch(v.getId()) {
					case R.id.setting_dic_adduser_btn_ok: {
						String stroke = mStroke.getText().toString();
						String candidate = mCandidate.getText().toString();
						System.out.println(candidate);
						// kept for the upload after the cloud dialog's consent
						mTmpStroke = stroke;
						mTmpCandidate = candidate;

						// First path. A local save happens only when the typed pair differs from
						// the stored old pair and both fields are non-empty. In add mode the old
						// pair is null, so any non-empty pair is saved.
						if (isFirstSaveToLocal) {
							if (mEditStroke == null || !mEditStroke.equals(stroke) ||
									mEditCandidate == null || !mEditCandidate.equals(candidate)) {
								if (stroke !=null && stroke.length() > 0 &&
										candidate != null && candidate.length() > 0) {

									if(isEdit) {
										mOperation.delWord(mEditStroke, mEditCandidate);
									}
									mOperation.addWord(stroke, candidate);
								}
							}

							// The upload needs cloud consent. Without it the cloud dialog is shown
							// and the upload waits for onDismiss; with it the upload starts now.
							if (mMinaCheckBox.isChecked() && !"".equals(stroke) && !"".equals(candidate)) {
								if (!SimejiPreference.getIsCloud(context)) {
									showCloud();
								}
								else {
									uploadWord(context, stroke, candidate);
								}
							}
							else {
								// Local-only result toast, for add mode only; a different message
								// is shown when either text contains a newline.
								if (!isEdit && !"".equals(stroke) && !"".equals(candidate)) {//for add action
									if (stroke.contains("\n") || candidate.contains("\n")) {
										Toast.makeText(context, R.string.mina_toast_onlylocal_fail_with_enter, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, R.string.mina_toast_onlylocal_success,Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
						else if (!"".equals(stroke) && !"".equals(candidate)) // when user first save word to cloud.
						{
							// Second path: a log broadcast with a fixed segment key is sent before
							// any saving.
							Intent intent = new Intent();
							intent.setAction("skin_userlog_broadcast");
							intent.putExtra("skin_userlog_segment_key", 453);
							getContext().sendBroadcast(intent);

							// If the box is ticked, the pair is added locally, uploaded and
							// broadcast. If not, nothing is added locally: the cloud dialog or a
							// MinaUploadTask built with true handles the word instead.
							if (mMinaCheckBox.isChecked()) {//u check the minacheckbox
								if (mEditStroke == null || !mEditStroke.equals(stroke) ||
										mEditCandidate == null || !mEditCandidate.equals(candidate)) {
									if (stroke != null && stroke.length() > 0 &&
											candidate != null && candidate.length() > 0) {

										mOperation.addWord(stroke,candidate);
										uploadWord(context,stroke,candidate);

										mStrStoke = stroke;
										mStrCandidate = candidate;
										sendBroadcast();
									}
								}
							} else {// u don't check the minacheckbox
								if (!SimejiPreference.getIsCloud(context)) {
									showCloud();
								}
								else {
									MinaUploadTask task = new MinaUploadTask(context,true);
									WnnWord word = new WnnWord(candidate,stroke);
									task.execute(word);
								}
							}
						}
						// The guide dialog is enabled only when no child dialog opened during this
						// session and the dialog was not flagged as coming from ranking. Clearing
						// the flag keeps one press from affecting the next.
						if(!isDialogShowed && !mIsFromRanking)
							UserDictGuideDialog.EnableShowDialog(context);
						isDialogShowed = false;
						dismiss();
						break;
					}
					case R.id.setting_dic_adduser_btn_cancel:
						dismiss();
						break;
					case R.id.setting_dictionary_add_mina_info: {
						DialogMinaInfo minaInfoDialog = new DialogMinaInfo(getContext());
						minaInfoDialog.show();
						break;
					}
					case R.id.mina_linearlayout:
						if (mMinaCheckBox != null) {
							// The count is logged only when the row turns the box on, not when it
							// turns it off.
							mMinaCheckBox.setChecked(!mMinaCheckBox.isChecked());

							if(mMinaCheckBox.isChecked()) {
								UserLog.addCount(281);
							}
						}
						break;
					default:
						break;
				}
	    	}

			
		}
	};
	
	private TextWatcher mWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Both fields are checked on every change to either one, so clearing one field
			// disables OK again.
			if (mStroke.getText().toString().length() >0 &&
					mCandidate.getText().toString().length() > 0 ) {
				mBtnOk.setEnabled(true);
			} else {
				mBtnOk.setEnabled(false);
			}
		}
	};

	private boolean mIsFromRanking = false;
	/**
	 * One-way switch; once set, OK never enables the guide dialog.
	 */
	public void setIsFromRanking()
	{
		mIsFromRanking = true;
	}
}
