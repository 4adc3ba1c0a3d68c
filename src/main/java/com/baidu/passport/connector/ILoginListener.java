/*
 * Receives the outcome of a login: success, or failure with its error.
 */
package com.baidu.passport.connector;

/**
 * Result of ILoginable.login.
 */
public interface ILoginListener {

	public void onLoginSuccess(ILoginable loginable);

	public void onLoginFailure(ILoginable loginable, LoginError error);
}
