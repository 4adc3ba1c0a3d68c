/*
 * Shows a single button that opens the system input method picker with a hint toast. Each time the
 * window regains focus, it checks whether the IME is both enabled and in use, and if so logs that
 * and closes the guide with false.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class PageInstroduce extends Page {
	
	private Button mBtnUse;
	
	public PageInstroduce(Context context, IPage iPage) {
		super(context, iPage);
	}

	@Override
	void init() {
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View view = inflate.inflate(R.layout.instruction_instroduce, null);
		mBtnUse = (Button)view.findViewById(R.id.btnnext);
		mBtnUse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserLog.addCount(UserLog.INDEX_NOTDEFAULT_BUTTONCLICK);
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showInputMethodPicker();
				Toast.makeText(getContext(), R.string.user_guide_select_simeji_default, Toast.LENGTH_SHORT).show();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, params);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			boolean isEnable = InstallUtil.isIMEEnable(getContext());
			boolean isSelected = OpenWnnSimeji.isUsed(getContext());
			// Both conditions are rechecked on every focus gain, so the guide closes once the user
			// returns with this IME picked; if only one holds, the page stays open.
			if (isSelected && isEnable) {
				UserLog.addCount(UserLog.INDEX_NOTDEFAULT_SELECTSIMEJI);
				iPage.close(false);
			}
		}
	}
}
