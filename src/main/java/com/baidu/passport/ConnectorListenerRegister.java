/*
 * Holds connector listeners through weak references and passes connect and disconnect results,
 * success or failure, to each listener still reachable. register ignores a listener equal to one
 * already held, and unregister drops the first equal entry. Each notify method walks the list in
 * registration order and skips references whose listener has been collected.
 */
package com.baidu.passport;

import com.baidu.passport.connector.ConnectorError;
import com.baidu.passport.connector.IConnector;
import com.baidu.passport.connector.IConnectorListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * keeps weak references to the connector listeners and dispatches connector
 * events to them.
 */
public class ConnectorListenerRegister {

	/**
	 * Cleared references are never pruned. They stay in the list and every loop below skips them
	 * because get() returns null.
	 */
	private List<WeakReference<IConnectorListener>> connectorListeners = new ArrayList<WeakReference<IConnectorListener>>();

	public void register(IConnectorListener listener) {
		// check whether register it or not.
		for (WeakReference<IConnectorListener> cl : connectorListeners) {
			IConnectorListener l = cl.get();
			// Duplicates are found with equals, so two distinct objects that compare equal count
			// as one listener. A cleared reference never matches.
			if (l != null && l.equals(listener)) {
				return;
			}
		}
		connectorListeners.add(new WeakReference<IConnectorListener>(listener));
	}

	public void unregister(IConnectorListener listener) {
		// check whether register it or not.
		for (WeakReference<IConnectorListener> cl : connectorListeners) {
			IConnectorListener l = cl.get();
			if (l != null && l.equals(listener)) {
				// Removing inside the for-each loop works only because the loop breaks right
				// after. Continuing to iterate would make the ArrayList iterator throw
				// ConcurrentModificationException.
				connectorListeners.remove(cl);
				break;
			}
		}
	}

	/**
	 * Login and logout events map onto the connector callbacks: a login success is delivered as
	 * onConnectSuccess, and a logout success as onDisconnectSuccess.
	 */
	public void notifyLoginSuccess(IConnector connector) {
		for (WeakReference<IConnectorListener> cl : connectorListeners) {
			IConnectorListener l = cl.get();
			if (l != null) {
				l.onConnectSuccess(connector);
			}
		}
	}

	public void notifyLogoutSuccess(IConnector connector) {
		for (WeakReference<IConnectorListener> cl : connectorListeners) {
			IConnectorListener l = cl.get();
			if (l != null) {
				l.onDisconnectSuccess(connector);
			}
		}
	}

	public void notifyLoginFailure(IConnector connector,
			ConnectorError connectorError) {
		for (WeakReference<IConnectorListener> cl : connectorListeners) {
			IConnectorListener l = cl.get();
			if (l != null) {
				l.onConnectFailure(connector, connectorError);
			}
		}
	}

	public void notifyLogoutFailure(IConnector connector,
			ConnectorError connectorError) {
		for (WeakReference<IConnectorListener> cl : connectorListeners) {
			IConnectorListener l = cl.get();
			if (l != null) {
				l.onDisconnectFailure(connector, connectorError);
			}
		}
	}

}
