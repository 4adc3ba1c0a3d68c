package com.baidu.passport.connector;

import android.content.Context;
import android.content.Intent;

import com.baidu.passport.entity.User;

/**
 * One account provider (Facebook, Google, the passport server...), named by getName. Connecting
 * gets its access token and user; a connector is loginable through the session.
 */
public interface IConnector extends ILoginableConnector {

	public IConnector setTag(Object object);

	public Object getTag();

	public String getAccessToken();

	public String getName();

	public Context getContext();

	public boolean isValid();

	public void connect(IConnectorListener connectorListener);

	public void disconnect(IConnectorListener connectorListener);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public boolean isConnected();

	public User getUserInfo(User user);

	public void updateUserInfo(User user, IConnectorListener listener);

	public void refreshUserInfo(IConnectorListener listener);
}
