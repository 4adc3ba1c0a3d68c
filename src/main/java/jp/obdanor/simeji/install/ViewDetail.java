/*
 * Wraps one inflated detail layout in a LinearLayout whose click handling goes only to the
 * layout's back button. The flag passed at construction is forwarded to the keyboard or skin view
 * inside, chosen by comparing the layout resource id.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.popupsetting.PopupSettingKeyboardView;

public class ViewDetail extends LinearLayout {
	private Button mBack;
	public ViewDetail(Context context, int totalLayout, OnClickListener  click) {
		this(context, totalLayout, click, false);
	}
	
	public ViewDetail(Context context, int totalLayout, OnClickListener click, boolean isNotDefalt) {
		super(context);
		init(totalLayout, click, isNotDefalt);
	}
	
	void init(int totalLayout, OnClickListener clickListener, boolean isNotDefalt) {
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View view = inflate.inflate(totalLayout, null);
		// Every layout passed in must contain a btnback Button, or the cast or the listener call
		// fails.
		mBack = (Button) view.findViewById(R.id.btnback);
		mBack.setOnClickListener(clickListener);
		
		//outside the default flow, tell the embedded keyboard or skin view where it was opened from
		if (isNotDefalt) {
			if (totalLayout == R.layout.instruction_deatil_keyboard) {
				PopupSettingKeyboardView keyboard = (PopupSettingKeyboardView) view.findViewById(R.id.setting_keyboardview);
				if (keyboard != null) {
					keyboard.setFrom(PopupSettingKeyboardView.FROM_NOTDEFAULT);
				}
			} else if (totalLayout == R.layout.instruction_detail_skin){
				InstallSkinView skin = (InstallSkinView) view.findViewById(R.id.instruct_installskinview);
				if (skin != null) {
					skin.setFrom(InstallSkinView.FROM_NOTDEFAULT);
				}
			}
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, params);
	}
	
	@Override
	public void setOnClickListener(OnClickListener click) {
		// Redirects clicks for the whole panel to the back button. mBack is null until init has
		// inflated the layout, and the wrapper itself never gets the listener.
		if (mBack != null) {
			mBack.setOnClickListener(click);
		}
	}
}
