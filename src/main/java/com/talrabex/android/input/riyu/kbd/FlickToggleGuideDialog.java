/*
 * Shows a title-less guide dialog with "set" and "cancel" buttons. Each button adds a count to
 * UserLog. "Set" also calls the listener given to setOnSetClickedListener, but only when one is
 * registered. Any click dismisses the dialog.
 */
package com.talrabex.android.input.riyu.kbd;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class FlickToggleGuideDialog extends Dialog
implements View.OnClickListener{

	private View.OnClickListener onSetClickedListener;

	public FlickToggleGuideDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public FlickToggleGuideDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public FlickToggleGuideDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_flick_toggle_guide);

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels; // 画面サイズ横幅
		int height = dm.heightPixels; // 画面サイズ縦幅

		int min_side = Math.min(width, height);

		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.set).setOnClickListener(this);
	}

	public void setOnSetClickedListener(View.OnClickListener onSetClickedListener) {
		this.onSetClickedListener = onSetClickedListener;
	}

	@Override
	public void onClick(View v) {
		// The listener is passed a null view, and the "set" count is added only when a listener
		// exists; every clicked view falls through to dismissal.
		switch (v.getId()) {
		case R.id.set:
		    if( onSetClickedListener != null ){
		        onSetClickedListener.onClick(null);
		        UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_SETTING);
		    }
		    break;

		case R.id.cancel:
		    UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_CANCEL);
            break;
		}

		if(isShowing()) {
		    dismiss();
		}
	}

}
