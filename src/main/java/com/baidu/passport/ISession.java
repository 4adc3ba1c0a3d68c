package com.baidu.passport;

import android.content.Intent;

import com.baidu.passport.connector.IConnector;
import com.baidu.passport.entity.User;

/**
 * This interface help session only declare the whole method that the session
 * can provide for other application. define the whole method's content help two
 * module SessionManager and Connector communicate with depend on the interface.
 *
 */
public interface ISession {
	/**
	 * session closed, developer can not get current user information and
	 * access token from session.
	 */
	public static final int STATE_CLOSED = 0;
	/**
	 * session opened, developer can get current user information and access
	 * token from session.
	 */
	public static final int STATE_OPENED = 1;

	/**
	 * session is being opened.
	 */
	public static final int STATE_OPENING = 2;

	/**
	 * session is being closed.
	 */
	public static final int STATE_CLOSING = 3;

	/**
	 * developer can use the method to register a session listener which can help
	 * developer know current session state and current user information.
	 *
	 * @param sessionListener
	 */
	public void registerSessionListener(ISessionListener sessionListener);

	/**
	 * developer can use the method to unregister a session listener registered
	 * by developer.
	 *
	 * @param sessionListener
	 */
	public void unregisterSessionListener(ISessionListener sessionListener);

	/**
	 * to connect with one connector.
	 *
	 * @param connector
	 */
	public void open(IConnector connector);

	/**
	 * get session id (access token) from session.
	 */
	public String getSessionId();

	/**
	 * get whether session opened or closed
	 */
	public boolean isOpened();

	/**
	 * disconnect with connector which user connect last time.
	 */
	public void close();

	/**
	 * get session current state such as STATE_OPENED, STATE_CLOSED, etc.
	 */
	public int getState();

	/**
	 * get account information of user.
	 */
	public User getUserInfo();

	/**
	 * when occurred some event in the session, this method will be invoked to
	 * auto dispatch the event to right received node.
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * update account information of user.
	 *
	 * @param user
	 */
	public void updateUserInfo(User user);

	/***
	 * refresh current user status (money, phone or e-mail is validated).
	 */
	public void refreshUserInfo();

}
