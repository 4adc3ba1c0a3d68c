/*
 * Login button that hands each login to a newly built Twitter connector.
 */
package com.baidu.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.baidu.passport.connector.ILoginable;
import com.baidu.passport.connector.twitter.TwitterConnector;

public class TwitterLoginButton extends LoginButton {

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getIconRes() {
		return 0;
	}

	@Override
	protected ILoginable getLoginConnector() {
		// The cast throws a ClassCastException unless the button was inflated with an Activity as
		// its context.
		return new TwitterConnector((Activity) getContext());
	}

}
