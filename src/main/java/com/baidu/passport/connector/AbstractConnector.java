package com.baidu.passport.connector;

import android.content.Context;
import android.content.Intent;

import com.baidu.passport.ISession;
import com.baidu.passport.SessionManager;
import com.baidu.passport.entity.User;
import com.baidu.passport.utils.PreferencesHelper;

/**
 * abstract connector manage the same content of connector goes to the same
 * abstract node, the connector should have its own identifier which can be used
 * to distinguish different connectors, the identifier is defined as name, in
 * order to get connector information easily, all of connectors have the token
 * and tag property, therefore abstract connector should manage methods related
 * with token and tag permanently, either of abstract connector's subclass keep
 * common charactistics that means two classes or more equal, then put its
 * common part in abstract connector, it is convenient for system maintenance!
 * for instance, token is the credential which login successfully return from
 * server, when next time login, it can be login without account and password,
 * and so on.
 * 
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractConnector implements IConnector {

	private Context context;

	private String name;

	private Object tag;

	private ILoginListener loginListener;

	/**
	 * Assigning these fields directly changes only memory. setAccessToken and setUserInfo also
	 * write to preferences.
	 */
	public String accessToken;
	public User user;

	protected PreferencesHelper preferencesHelper;

	public AbstractConnector(Context context, String name) {
		this.context = context;
		this.name = name;
		preferencesHelper = new PreferencesHelper(context);
		// The token and user are restored from preferences in the constructor, so a connector
		// built after an earlier login starts connected. name is set first, because the helper
		// receives this object.
		accessToken = preferencesHelper.getToken(this);
		user = preferencesHelper.getUserInfo(this);
	}

	@Override
	public IConnector setTag(Object object) {
		tag = object;
		return this;
	}

	@Override
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		preferencesHelper.saveToken(this);
	}

	@Override
	public ILoginListener getLoginListener() {
		return loginListener;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void login(ILoginListener loginListener) {

		// The listener is stored before open() so the session can read it through getLoginListener
		// when the result arrives. A later login replaces it.
		this.loginListener = loginListener;
		ISession session = SessionManager.getSession(context);
		// This creates the session singleton on first use, with this connector's context.
		session.open(this);
	}

	/**
	 * connect and disconnect are final, so subclasses change their behaviour only through
	 * doConnect and doDisconnect.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void connect(IConnectorListener connectorListener) {

		doConnect(connectorListener);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void disconnect(IConnectorListener connectorListener) {

		doDisconnect(connectorListener);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	/**
	 * do connect action which is depend on daubclass. all subclass of
	 * AbstractConnector must implement the method, and if got credential, the
	 * implement method must use <code>setAccessToken</code> method,set token
	 * property in the abstract class, as soon as occurred some event(connect,
	 * disconnect) and invoke the corresponding method of the listener register
	 * in.
	 * 
	 * @param connectorListener
	 */
	@SuppressWarnings("unchecked")
	protected abstract void doConnect(IConnectorListener connectorListener);

	/**
	 * destroy connector listener, all subclass of AbstractConnector must
	 * implement the method.
	 * 
	 * @param connectorListener
	 */
	@SuppressWarnings("unchecked")
	protected abstract void doDisconnect(IConnectorListener connectorListener);

	/**
	 * clear the access token in memory and in preferences.
	 */
	protected void removeAccessToken() {
		accessToken = null;
		preferencesHelper.removeToken(this);
	}

	@Override
	public boolean isConnected() {
		// Connected means a token is held. removeAccessToken makes this false.
		return accessToken != null;
	}

	protected void setUserInfo(User user) {
		this.user = user;
		preferencesHelper.saveUserInfo(this);
	}

	/**
	 * we want to make UserInfo are the same to cache
	 */
	protected void resetUserInfoFromCache() {
		// The in-memory user is replaced with the copy stored in preferences.
		user = preferencesHelper.getUserInfo(this);
	}

	@Override
	public User getUserInfo(User user) {
        // The argument is ignored. The cached user is returned and may be null.
        return this.user;
	}

	protected void removeUserInfo() {
		user = null;
		preferencesHelper.removeUserInfo(this);
	}

	@Override
	public void updateUserInfo(User user, IConnectorListener listener) {
		// The user is saved before the listener is told, so the listener reads the new value.
		// listener must not be null.
		setUserInfo(user);
		listener.onUserInfoChanged(this);
	}
}
