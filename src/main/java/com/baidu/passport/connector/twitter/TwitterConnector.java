package com.baidu.passport.connector.twitter;

import android.app.Activity;

import com.talrabex.android.input.riyu.R;
import com.baidu.passport.connector.AbstractConnector;
import com.baidu.passport.connector.ConnectorError;
import com.baidu.passport.connector.IConnectorListener;

/**
 * Registered under the name "twitter". Twitter sign-in ran through the sign-in service's web
 * page, which is not part of this build: connecting always reports the service unreachable
 * (-200, a network error to LoginError).
 */
public class TwitterConnector extends AbstractConnector {

	public TwitterConnector(Activity activity) {
		super(activity, "twitter");
	}

	@Override
	protected void doConnect(IConnectorListener listener) {
		listener.onConnectFailure(this, new ConnectorError(-200,
				getContext().getString(R.string.login_twitter_net_error)));
	}

	@Override
	protected void doDisconnect(IConnectorListener listener) {
		removeAccessToken();
		removeUserInfo();
		if (listener != null) {
			listener.onDisconnectSuccess(this);
		}
	}

	@Override
	public void refreshUserInfo(IConnectorListener listener) {
	}
}
