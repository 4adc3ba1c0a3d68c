/*
 * Wraps an inner third-party connector and turns its login into a server session. Connecting hands
 * the caller's listener to the inner connector as its tag and connects it with this object as
 * listener. On success, a loading dialog is shown while the identity and inner access token are
 * bound through NetService.sectbind; the returned session id and user data go to memory and
 * preferences before the caller is told and the inner connector is disconnected. Token and user
 * are loaded lazily from preferences, and the inner connector's name is persisted for logout and
 * refresh calls.
 */
package com.baidu.passport.server;

import android.content.Context;
import android.content.Intent;

import co.zhiliao.anynet.NetBean;
import co.zhiliao.anynet.NetHandler;
import co.zhiliao.anynet.NetResult;

import com.baidu.passport.SessionManager;
import com.baidu.passport.connector.AbstractConnector;
import com.baidu.passport.connector.ConnectorError;
import com.baidu.passport.connector.IConnector;
import com.baidu.passport.connector.IConnectorListener;
import com.baidu.passport.connector.ILoginListener;
import com.baidu.passport.connector.ILoginable;
import com.baidu.passport.entity.Login;
import com.baidu.passport.entity.User;
import com.baidu.passport.entity.VipInfo;
import com.baidu.passport.net.NetService;
import com.baidu.passport.ui.LoginDialog;

public class Server extends AbstractConnector implements IConnectorListener {

	private static final String TAG = "LOGIN_INFO";

	/**
	 * Preference key under which the inner connector's name is kept between instances.
	 */
	private static final String WRAP_CONNECTOR_ID = "WRAP_CONNECTOR_ID";

	private IConnector wrapConnector;

	private String wrapConnectorId;
	
	private LoginDialog dialog;

	/**
	 * With an inner connector its name is recorded and committed; without one the name is restored
	 * from preferences, so logout and refresh still send the connector name used at login.
	 */
	private Server(Context context, IConnector wrapConnector) {
		super(context, "Server");
		this.wrapConnector = wrapConnector;
		dialog = new LoginDialog(context);
		if (wrapConnector != null) {
			wrapConnectorId = wrapConnector.getName();
			preferencesHelper.getPreferences().edit()
					.putString(WRAP_CONNECTOR_ID, wrapConnector.getName())
					.commit();
		} else {
			wrapConnectorId = preferencesHelper.getPreferences().getString(
					WRAP_CONNECTOR_ID, null);
		}
	}

	public static ILoginable newInstance(IConnector connector) {
		return new Server(connector.getContext(), connector);
	}

	/**
	 * Builds a Server with no inner connector, so doConnect throws; only stored-session operations
	 * such as disconnect and refresh are usable.
	 */
	@Deprecated
	public static ILoginable newInstance(Context context) {
		return new Server(context, null);
	}

	@Override
	protected void doConnect(IConnectorListener listener) {
		if (wrapConnector == null) {
			throw new IllegalArgumentException(
					"The Server connector need a inner connector"
							+ " (eg. facebook connector)");
		}

		// The inner connector reports to this object, so the caller's listener rides along as its
		// tag and is read back in every callback below.
		wrapConnector.setTag(listener);
		wrapConnector.connect(this);
	}

	@Override
	public void onConnectSuccess(final IConnector connector) {
		// Failures from showing the dialog are swallowed so the bind request is still sent.
		try {
			dialog.show();
		} catch (Exception e) {

		}
		final IConnectorListener listener = (IConnectorListener) connector
				.getTag();
		User user = connector.getUserInfo(null);
		NetService.sectbind(user.userName, user.avatar,
				connector.getName(), user.id, connector.getAccessToken(),
				new NetHandler<Login>() {
					@Override
					public void onSuccess(NetResult result, Login bean,
							Object tag) {
						// The session id becomes the access token both in memory and in
						// preferences, so getAccessToken can recover it in a later instance.
						setAccessToken(bean.getSessionId());
						preferencesHelper.saveToken(bean.getSessionId());
						// The bound response's info and vip are merged into the inner connector's
						// user before it is cached and saved.
						user.otherInfo = bean.info;
						user.vip = bean.vip;
						setUserInfo(user);
						preferencesHelper.saveUserInfo(user);
						listener.onConnectSuccess(Server.this);
						// The inner connector is only needed for the bind, so it is disconnected
						// once the server answers, on success and on failure alike.
						wrapConnector.disconnect(null);

					}

					@Override
					public void onFailure(NetResult result, Object tag) {
						// Bind failures reach the caller as error code -200 with the server's
						// detail text.
						listener.onConnectFailure(Server.this,
								new ConnectorError(-200, result.getDetail()));
						wrapConnector.disconnect(null);
					}

					@Override
					public void onFinish(Object tag) {
						// Runs after success or failure, so the loading dialog is closed in both
						// cases.
						super.onFinish(tag);
						if (dialog.isShowing()) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					}
				});
	}

	@Override
	public void onConnectFailure(IConnector connector, ConnectorError error) {
		IConnectorListener listener = (IConnectorListener) connector.getTag();
		listener.onConnectFailure(this, error);
	}

	@Override
	public void onDisconnectSuccess(IConnector connector) {
		IConnectorListener listener = (IConnectorListener) connector.getTag();
		listener.onDisconnectSuccess(this);
	}

	@Override
	public void updateUserInfo(User user, IConnectorListener listener) {
		// Saved before the superclass update so the stored copy matches the new in-memory user.
		preferencesHelper.saveUserInfo(user);
		super.updateUserInfo(user, listener);
	}

	@Override
	public void onDisconnectFailure(IConnector connector, ConnectorError error) {
		IConnectorListener listener = (IConnectorListener) connector.getTag();
		listener.onDisconnectFailure(this, error);
	}

	@Override
	protected void doDisconnect(IConnectorListener listener) {
		// The logout response is ignored; local state is cleared right after the request is
		// issued, and the listener is told of success regardless of the server's answer.
		NetService.logout(wrapConnectorId, getAccessToken(),
				new NetHandler<NetBean>() {
					@Override
					public void onSuccess(NetResult result, NetBean bean,
							Object tag) {
					}

					@Override
					public void onFailure(NetResult result, Object tag) {
					}
				});

		removeUserInfo();
		preferencesHelper.removeToken();
		preferencesHelper.removeUserInfo();
		removeAccessToken();
		listener.onDisconnectSuccess(this);
	}

	@Override
	public ILoginListener getLoginListener() {
		return wrapConnector.getLoginListener();
	}

	@Override
	public void refreshUserInfo(IConnectorListener listener) {
		NetService.refreshUserInfo(wrapConnectorId, getAccessToken(),
				new NetHandler<VipInfo>() {

					@Override
					public void onSuccess(NetResult result, VipInfo vipInfo,
							Object tag) {
						// The session is closed when no user is cached, no vip info came back, or
						// expire is nonzero; only expire equal to 0 with a cached user keeps the
						// session and stores the new vip info.
						User u = getUserInfo(null);
						if(u==null|| vipInfo == null || vipInfo.expire !=0){
							SessionManager.getSession(getContext()).close();
						}else {
							u.vip = vipInfo;
							SessionManager.getSession(getContext()).updateUserInfo(u);
						}
						if (listener != null) {
							listener.onUserInfoChanged(Server.this);
						}

					}

					@Override
					public void onFailure(NetResult result, Object tag) {
						// Only result codes 12 and 11 close the session; any other failure leaves
						// it open and is just reported as error -200.
						if(result.getCode()==12||result.getCode()==11){
							SessionManager.getSession(getContext()).close();
						}
						if (listener != null) {
							listener.onConnectFailure(Server.this,
									new ConnectorError(-200, result.getDetail()));
						}
					}
				});
	}

	@Override
	public User getUserInfo(User user) {
		// Loaded from preferences on first access and reused afterwards; the argument is not used.
		if (this.user == null) {
			this.user = preferencesHelper.getUserInfo();
		}
		return this.user;
	}

	@Override
	public void onUserInfoChanged(IConnector connector) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(wrapConnector != null)
			wrapConnector.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getAccessToken() {
		// Lazily restored from the token saved after a successful bind; stays null if none was
		// saved.
		if(accessToken == null){
			accessToken = preferencesHelper.getToken();
		}
		return accessToken;
	}
}
