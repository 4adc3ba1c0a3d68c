/*
 * Keeps session listeners through weak references and forwards session-state and user-info changes
 * to each one still reachable. register ignores an equal listener already held, and unregister
 * removes the first equal one.
 */
package com.baidu.passport;

import com.baidu.passport.entity.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * manage session listener in the module use ArrayList internal, therefore
 * maintain the whole listener set that the session module has.
 * 
 */
public class SessionListenerRegister {

	/**
	 * Collected listeners leave cleared references that are never removed. Every loop skips them.
	 */
	private List<WeakReference<ISessionListener>> listeners = new ArrayList<WeakReference<ISessionListener>>();

	public void register(ISessionListener listener) {
		for (WeakReference<ISessionListener> wl : listeners) {
			ISessionListener l = wl.get();
			if (l != null && l.equals(listener)) {
				return;
			}
		}
		listeners.add(new WeakReference<ISessionListener>(listener));
	}

	public void unregister(ISessionListener listener) {
		for (WeakReference<ISessionListener> wl : listeners) {
			ISessionListener l = wl.get();
			if (l != null && l.equals(listener)) {
				// The break right after remove keeps the for-each iterator from being advanced
				// over a modified list.
				listeners.remove(wl);
				break;
			}
		}
	}

	public void notifySessionStateChanged(int state) {
		for (WeakReference<ISessionListener> wl : listeners) {
			ISessionListener l = wl.get();
			if (l != null) {
				// Only the state is forwarded; the second argument of onSessionChanged is always
				// null here.
				l.onSessionChanged(state, null);
			}
		}
	}

	public void notifyUserInfoChanged(User user) {
		for (WeakReference<ISessionListener> wl : listeners) {
			ISessionListener l = wl.get();
			if (l != null) {
				l.onUserInfoChanged(user);
			}
		}
	}
}
