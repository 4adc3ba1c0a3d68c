/*
 * Base login button that is always its own click listener. A listener set through
 * setOnClickListener is stored and called from onClick instead of replacing it. A click checks the
 * network and reports failure at once if it is unavailable; otherwise the button is disabled, the
 * outside listener runs, and a new connector from the subclass starts login with this button as
 * login listener. Success and failure both re-enable the button and are forwarded to the listener
 * set with setOnLoginListener.
 */
package com.baidu.passport.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.passport.connector.ILoginListener;
import com.baidu.passport.connector.ILoginable;
import com.baidu.passport.connector.LoginError;
import com.baidu.passport.net.NetService;

public abstract class LoginButton extends Button implements View.OnClickListener, ILoginListener {

	private static final String TAG = "LOGIN";
	ILoginListener listener;
	OnClickListener onClickListener;

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginButton(Context context) {
		super(context);
		init();
	}

	private void init(){
		// The superclass setter is called directly because this class's override only stores the
		// listener.
		super.setOnClickListener(this);
	}
	
	public void setOnLoginListener(ILoginListener listener) {
		this.listener = listener;

	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
	}

	protected abstract int getIconRes();

	protected abstract ILoginable getLoginConnector();

	@Override
	public void onClick(View v) {
		ILoginable loginable = getLoginConnector();

		// When offline the button stays enabled and no connector login is started.
		if ( ! NetService.isNetworkAvailable(getContext())) {
			onLoginFailure(loginable, new LoginError(LoginError.LOGIN_ERROR_NET,
					"the net is not available"));
		} else {
			setEnabled(false);
			if (onClickListener != null) {
				onClickListener.onClick(this);
			}
			loginable.login(this);
		}
	}

	@Override
	public void onLoginSuccess(ILoginable connector) {
		Log.i(TAG, "succeed");
		setEnabled(true);
		if (listener != null) {
			listener.onLoginSuccess(connector);
		}
	}

	@Override
	public void onLoginFailure(ILoginable connector, LoginError error) {
		Log.i(TAG, "fail");
		setEnabled(true);
		if (listener != null) {
			listener.onLoginFailure(connector, error);
		}
	}
}
