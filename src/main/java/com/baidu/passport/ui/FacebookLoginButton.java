package com.baidu.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.baidu.passport.connector.ILoginable;
import com.baidu.passport.connector.facebook.FacebookConnector;

public class FacebookLoginButton extends LoginButton {

	public FacebookLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getIconRes() {
		return 0;
	}

	/**
	 * The context must be an Activity; each click builds a fresh connector.
	 */
	@Override
	protected ILoginable getLoginConnector() {
		return FacebookConnector.newInstance((Activity) getContext());
	}

}
