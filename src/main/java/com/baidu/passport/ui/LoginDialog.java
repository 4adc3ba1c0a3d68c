/*
 * Cancelable, untitled dialog whose only content is a text view showing the loading string with 20
 * pixels of padding on every side, built in onCreate.
 */
package com.baidu.passport.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

public class LoginDialog extends Dialog {

	public LoginDialog(Context context) {
		super(context);
		init();
	}

	public LoginDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public LoginDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	private void init(){
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested in onCreate before content is added, which addContentView does below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		TextView tv = new TextView(getContext());
		tv.setText(R.string.loding);
		tv.setPadding(20, 20, 20, 20);
		// The text view is added in code at wrap-content size; no layout resource is inflated.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(tv, params);
	}
}
