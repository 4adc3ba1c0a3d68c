/*
 * Shows a prompt with no title and with cancel and set buttons, each of which records a usage
 * counter and closes the dialog; the set button also runs the listener given to
 * setOnSetClickedListener.
 */
package com.talrabex.android.input.riyu.mashup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class SyncContactsTipsDialog extends Dialog implements View.OnClickListener {
	public SyncContactsTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SyncContactsTipsDialog(Context context, int theme) {
		super(context, theme);
	}

	public SyncContactsTipsDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sync_contacts_tips);

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int minScreenLength = Math.min(dm.widthPixels, dm.heightPixels);

		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.set).setOnClickListener(this);
	}

	private View.OnClickListener onSetClickedListener;

	public void setOnSetClickedListener(View.OnClickListener l) {
		onSetClickedListener = l;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			UserLog.addCount(655);
			break;
		case R.id.set:
			// The listener receives a null view, and the set counter is recorded only when a
			// listener is present.
			if (onSetClickedListener != null) {
				onSetClickedListener.onClick(null);
				UserLog.addCount(656);
			}
			break;
		default:
			break;
		}
		// Any click, including one with an unknown id, closes the dialog if it is open.
		if (isShowing()) {
			dismiss();
		}
	}
}
