/*
 * Login button that creates a fresh Google connector on every click and reports icon resource 0.
 */
package com.baidu.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.baidu.passport.connector.ILoginable;
import com.baidu.passport.connector.google.GoogleConnector;

public class GoogleLoginButton extends LoginButton {

	public GoogleLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GoogleLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoogleLoginButton(Context context) {
		super(context);
	}

	@Override
	protected int getIconRes() {
		return 0;
	}

	@Override
	protected ILoginable getLoginConnector() {
		// The view's context is cast to Activity, so this button must be inflated inside an
		// Activity.
		return new GoogleConnector((Activity) getContext());
	}

}
