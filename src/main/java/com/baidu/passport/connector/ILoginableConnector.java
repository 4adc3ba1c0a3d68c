package com.baidu.passport.connector;

/**
 * A loginable that keeps the listener of its running login, so the session can report the
 * result to it.
 */
public interface ILoginableConnector extends ILoginable {

	public ILoginListener getLoginListener();
}
