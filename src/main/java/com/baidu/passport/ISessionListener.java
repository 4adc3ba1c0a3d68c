package com.baidu.passport;

import com.baidu.passport.entity.User;

/**
 * Told of session state changes (ISession.STATE_*) and of user info changes.
 */
public interface ISessionListener {

	public void onSessionChanged(int state, Exception exception);

	public void onUserInfoChanged(User user);
}
