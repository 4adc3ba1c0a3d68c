/*
 * Drives the first install step: enable the input method, select it as current, then go on to
 * detailed setup. Enable delegates to the click listener given by the owner. Select opens the
 * system input method picker. Detail applies the server-supplied default keyboards on first run,
 * logs the log-session checkbox and advances. setInitStatus sets which of the three buttons are
 * shown, enabled and clickable from whether the IME is enabled and in use. It is rerun whenever
 * the window regains focus, so the buttons follow changes made outside this page.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.setting.KeyboardUtil;

public class PageInputMethod extends Page {

	/**
	 * Supplied by the owner to perform the actual enabling; when it is null, pressing enable only
	 * logs and shows the toast.
	 */
	private View.OnClickListener mClick;
	private boolean mIsEnable = false;
	private boolean mIsSelected = false;
	private Button mBtnEnable, mBtnSelect, mBtnDetail;
	private LinearLayout mLinLogSession;
	private CheckBox mCbxLogSession;
	
	public PageInputMethod(Context context, IPage iPage, View.OnClickListener click, boolean isNotDefalt) {
		super(context, iPage, isNotDefalt);
		
		this.mClick = click;
	}
	
	public PageInputMethod(Context context, IPage iPage, View.OnClickListener click) {
		this(context, iPage, click, false);
	}
	
	@Override
	void init() {
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View view = inflate.inflate(R.layout.instruction_init, null);
		
		OnClickListener click = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = getContext();
				switch (v.getId()) {
				case R.id.btnenable:
					UserLog.addCount(UserLog.INDEX_INSTRUCTION_INIT_ENABLE);
					if (mClick != null) {
						mClick.onClick(v);
					}
					Toast.makeText(getContext(), R.string.user_guide_select_simeji_default, Toast.LENGTH_SHORT).show();
					break;
				case R.id.btnselect:
					UserLog.addCount(UserLog.INDEX_INSTRUCTION_INIT_SELECT);
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showInputMethodPicker();
					Toast.makeText(getContext(), R.string.user_guide_select_simeji_default, Toast.LENGTH_SHORT).show();
					break;
				case R.id.btndetail:
					UserLog.addCount(UserLog.INDEX_INSTRUCTION_INIT_DETAIL);
                    // First run here means the keyboard has never been shown and server data has
                    // been received; only then are the stored instruction defaults for ja and en
                    // saved through KeyboardUtil.
                    boolean isFirst = !SimejiPreference.getIsKeyboardShowed(context) && SimejiPreference.getIsReceiveServer(context);
					if (isFirst) {
						int mDefaultJa = SimejiPreference.getInstructionDefaultJa(context);
						int mDefaultEn = SimejiPreference.getInstructionDefaultEn(context);
						boolean mIsForBeginner = SimejiPreference.getInstructionIsForBeginner(context);
						KeyboardUtil.saveJaKeyboard(context, mDefaultJa, mIsForBeginner);
						KeyboardUtil.saveEnKeyboard(context, mDefaultEn);
					}
					// Logs the checkbox state as 1 or 0 each time detail is pressed.
					if(mCbxLogSession.isChecked()){
						UserLog.addCount(UserLog.INDEX_TERMOFUSE_LOGSESSION_STATUS, 1);
					}else{
						UserLog.addCount(UserLog.INDEX_TERMOFUSE_LOGSESSION_STATUS, 0);
					}
					nextPage();
					break;
				case R.id.linlogsession:
					// Toggling the checkbox fires the checked-change listener, which saves the
					// log-session preference, so tapping the row and tapping the box have the same
					// effect.
					mCbxLogSession.setChecked(!mCbxLogSession.isChecked());
				default:
					break;
				}
			}
		};
		
		CompoundButton.OnCheckedChangeListener checked = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.chblogsession:
					SimejiPreference.setLogSessionSetting(getContext(), isChecked);
					break;
				default:
					break;
				}
			}
		};
		mBtnEnable = (Button) view.findViewById(R.id.btnenable);
		mBtnEnable.setOnClickListener(click);
		mBtnSelect = (Button) view.findViewById(R.id.btnselect);
		mBtnSelect.setOnClickListener(click);
		mBtnDetail = (Button) view.findViewById(R.id.btndetail);
		mBtnDetail.setOnClickListener(click);
		
		mCbxLogSession = (CheckBox)view.findViewById(R.id.chblogsession);
		mCbxLogSession.setOnCheckedChangeListener(checked);
		mLinLogSession = (LinearLayout)view.findViewById(R.id.linlogsession);
		mLinLogSession.setOnClickListener(click);
		
		// Must follow the setOnClickListener calls, because attaching a click listener makes a
		// view clickable again and would undo setClickable(false).
		setInitStatus();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, params);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			setInitStatus();
		}
	}
	
	/**
	 * Three states result. When the IME is not enabled, enable is active and select and detail are
	 * gray and take no clicks. When it is enabled but not in use, enable is disabled (and hidden
	 * when mIsNotDefault is set), select is blue and clickable, and detail stays disabled. When it
	 * is in use, enable and select are disabled and detail is blue and clickable.
	 */
	private void setInitStatus() {
		mIsEnable = InstallUtil.isIMEEnable(getContext());
		mIsSelected = OpenWnnSimeji.isUsed(getContext());
		
		//隐藏step1
		if (mIsEnable && mIsNotDefault) {
			mBtnEnable.setVisibility(View.GONE);
		} else {
			mBtnEnable.setVisibility(View.VISIBLE);
		}
		
		//是否启用
		if(mIsEnable) {
			mBtnEnable.setEnabled(false);
			//可用选择，详细设定禁用
			mBtnSelect.setBackgroundResource(R.drawable.instruction_button_blue);
			mBtnSelect.setEnabled(true);
			mBtnSelect.setClickable(true);
			mBtnDetail.setEnabled(false);
		} else {
			mBtnEnable.setEnabled(true);
			//选择，详细设定，禁用
			mBtnSelect.setBackgroundResource(R.drawable.instruction_button_gray);
			mBtnSelect.setEnabled(true);
			mBtnSelect.setClickable(false);
			mBtnDetail.setBackgroundResource(R.drawable.instruction_button_gray);
			mBtnDetail.setEnabled(false);
			mBtnDetail.setClickable(false);
		}
		//是否选中
		if (mIsSelected) {
			//详细设定可用
			mBtnEnable.setEnabled(false);
			mBtnSelect.setEnabled(false);
			mBtnDetail.setBackgroundResource(R.drawable.instruction_button_blue);
			mBtnDetail.setEnabled(true);
			mBtnDetail.setClickable(true);
		}
	}
}
