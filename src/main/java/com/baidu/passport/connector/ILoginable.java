package com.baidu.passport.connector;

/**
 * Something a user can log in with; the result goes to the listener.
 */
public interface ILoginable {

	public void login(ILoginListener loginListener);
}
