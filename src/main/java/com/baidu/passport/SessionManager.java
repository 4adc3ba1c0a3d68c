/*
 * Process-wide login session that sits between app code and a Server connector. Connector
 * callbacks and setState do not change the session directly. They send broadcasts scoped to this
 * package, the receiver turns them into messages for a main-looper Handler, and that handler
 * updates state, clears the server's cached token and user, and notifies session listeners. Login
 * outcomes are posted as MSG_LOGIN_RESULT and reach the connector's login listener on the main
 * thread. getSession must be called first because it builds the single instance and initialises
 * NetService.
 */
package com.baidu.passport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.passport.connector.ConnectorError;
import com.baidu.passport.connector.IConnector;
import com.baidu.passport.connector.IConnectorListener;
import com.baidu.passport.connector.ILoginListener;
import com.baidu.passport.connector.ILoginableConnector;
import com.baidu.passport.connector.LoginError;
import com.baidu.passport.entity.User;
import com.baidu.passport.net.NetService;
import com.baidu.passport.server.Server;

import java.util.Arrays;
import java.util.List;

/**
 * The instance is both the public session and the listener handed to connect and disconnect, so
 * connector results come back to it.
 */
public class SessionManager implements ISession, IConnectorListener {

	/**
	 * Created lazily by getSession under the class lock and never reset.
	 */
	private static SessionManager INSTANCE;

	public static final String ACTION_UPDATE_USER_INFO = "action_update_user_info";

	/***
	 * session state changed
	 */
	public static final String ACTION_UPDATE_SESSION_STATE = "action_update_session_state";

	/**
	 * Int extra carrying the new state. A broadcast without it is read as STATE_CLOSED.
	 */
	public static final String KEY_UPDATE_SESSION_STATE = "key_update_session_state";

	/**
	 * session state changed, arg1 holds the new state
	 */
	private static final int MSG_STATE_CHANGED = 0;

	/***
	 * user info changed
	 */
	private static final int MSG_USER_INFO_CHANGE = 1;

	/***
	 * login result, arg1 is 0 on success and 1 on failure
	 */
	private static final int MSG_LOGIN_RESULT = 2;

	private static final int MSG_REFRESH_USER_INFO = 3;

	public static final int NO_PAYED = 0;
	public static final int PAYED = 1;
	public static final int EXPIRE = 2;

	/**
	 * Starts closed and is set to opened in the constructor when the server already reports a
	 * connection. After that, only MSG_STATE_CHANGED writes it.
	 */
	private int state = STATE_CLOSED;

	private Context context;

	/**
	 * Replaced by open with the connector being opened. Token, user and activity-result calls go
	 * to whichever server is current.
	 */
	private Server server;

	private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Both branches only post to uiHandler, so all session changes happen in
			// handleMessage.
			if (action.equals(ACTION_UPDATE_USER_INFO)) {
				uiHandler.obtainMessage(MSG_USER_INFO_CHANGE).sendToTarget();
			} else if (action.equals(ACTION_UPDATE_SESSION_STATE)) {
				int state = intent.getIntExtra(
						KEY_UPDATE_SESSION_STATE,
						STATE_CLOSED);

				// Every state update goes through MSG_STATE_CHANGED with the state in arg1,
				// whatever its value, including STATE_CLOSED.
				uiHandler.obtainMessage(MSG_STATE_CHANGED, state, 0)
						.sendToTarget();
			}
		}
	};

	private SessionListenerRegister sessionListenerRegister = new SessionListenerRegister();

	// handler running on the main thread
	private Handler uiHandler;

	private SessionManager(Context context) {
		this.context = context.getApplicationContext();
		this.server = (Server) Server.newInstance(context);

		// initial session
		if (server.isConnected()) {
			state = STATE_OPENED;
		}

		// register the uiHandler
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_STATE_CHANGED:
						// setState(STATE_OPENED) arrives here with arg1 1, so state becomes 1
						// before listeners are notified.
						state = msg.arg1;
						// drop the cached token and user info on every state change
						server.accessToken = null;
						server.user = null;
						sessionListenerRegister
								.notifySessionStateChanged(state);

						break;
					case MSG_USER_INFO_CHANGE:
						server.user = null;
						// Listeners receive whatever getUserInfo returns now, which is null while
						// the session is not opened.
						sessionListenerRegister.notifyUserInfoChanged(getUserInfo());
						break;
					case MSG_LOGIN_RESULT:
						if (msg.arg1 == 0) {
							IConnector connector = (IConnector) msg.obj;
							ILoginListener loginListener = connector
									.getLoginListener();
							loginListener.onLoginSuccess(connector);
						} else if (msg.arg1 == 1) {
							// The failure payload is the two-element list built in
							// onConnectFailure: index 0 holds the connector and index 1 its
							// LoginError.
							List list = (List) msg.obj;
							IConnector connector = (IConnector) list.get(0);
							ILoginListener loginListener = connector
									.getLoginListener();
							loginListener.onLoginFailure(connector,
									(LoginError) list.get(1));
						}
						break;
					case MSG_REFRESH_USER_INFO:
						if (null != server && isOpened()) {
							// A refresh is requested only while the session is opened and the
							// user's vip expire value is 0. Any other value leaves the user info
							// untouched.
							if (null != getUserInfo().vip
									&& getUserInfo().vip.expire == 0) {
								Log.i("USER_INFO","refreshing...");
								server.refreshUserInfo(null);
							}
						}
						break;
				}
			}
		};
		// Registered once per instance on the application context and not unregistered in this
		// class.
		registerBoradcastReceiver();
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_UPDATE_SESSION_STATE);
		myIntentFilter.addAction(ACTION_UPDATE_USER_INFO);
		// From Android 13, RECEIVER_NOT_EXPORTED keeps the receiver from being reached by other
		// apps; before it, the app's signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(updateBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(updateBroadcastReceiver, myIntentFilter,
					"com.talrabex.android.input.riyu.permission.BROADCAST", null);
		}
	}

	/**
	 * get login session, should keep only one
	 *
	 * @param context
	 *                the only one should be application's context !!!
	 * @return login session
	 */
	synchronized public static ISession getSession(Context context) {
		// Only the first caller's context is used. Later contexts are ignored.
		if (INSTANCE == null) {
			INSTANCE = new SessionManager(context);
			NetService.init(context);
		}
		return INSTANCE;
	}

    /**
     * get login session ID without get session instant
     *
     * @return session ID, or an empty string if no session exists
     */
    synchronized public static String getSessionIDWithoutLogin() {
        // Returns an empty string when getSession was never called. Otherwise the server's token
        // is returned, and it may be null.
        return INSTANCE != null ? INSTANCE.getSessionId() : "";
    }

	@Override
	public void registerSessionListener(ISessionListener sessionListener) {
		sessionListenerRegister.register(sessionListener);
	}

	@Override
	public void unregisterSessionListener(ISessionListener sessionListener) {
		sessionListenerRegister.unregister(sessionListener);
	}

	@Override
	public void open(IConnector connector) {
		// A null connector is ignored. Any connector that is not a Server is wrapped by
		// Server.newInstance, so the server field always holds a Server.
		if (connector != null) {
			if (!(connector instanceof Server)) {
				connector = (IConnector) (Server.newInstance(connector));
			}
			server = (Server) connector;
			connector.connect(this);
		}
	}

	/**
	 * broadcast the new session state.
	 */
	public void setState(int state) {
		Intent intent = new Intent(ACTION_UPDATE_SESSION_STATE);
		intent.putExtra(KEY_UPDATE_SESSION_STATE, state);
		// setPackage restricts delivery to this app's own receivers.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public String getSessionId() {
		return server.getAccessToken();
	}

	@Override
	public boolean isOpened() {
		// Opened means the server holds a token, independent of the state field. The two can
		// disagree until the handler processes a state message.
		return getSessionId() != null;
	}

	@Override
	public void close() {
		// The result arrives later through onDisconnectSuccess or onDisconnectFailure.
		server.disconnect(this);
	}

	@Override
	public void onConnectSuccess(IConnector connector) {
		if (connector instanceof ILoginableConnector) {
			ILoginListener loginListener = connector.getLoginListener();
			if (loginListener != null) {

				// A login success is posted under MSG_LOGIN_RESULT with arg1 0. It is posted
				// only when a login listener exists, so the handler can call it without a null
				// check.
				uiHandler.obtainMessage(MSG_LOGIN_RESULT, 0, 0, connector)
						.sendToTarget();
			}
		}
		// The login message is queued directly, while the state goes through a broadcast first.
		// The login listener therefore runs before session listeners see STATE_OPENED.
		setState(STATE_OPENED);
	}

	@Override
	public void onDisconnectSuccess(IConnector connector) {
		setState(STATE_CLOSED);
	}

	@Override
	public User getUserInfo() {
		// Returns null while closed. Otherwise it defers to the server, passing a null argument.
		return isOpened() ? server.getUserInfo(null) : null;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void onConnectFailure(IConnector connector,
								 ConnectorError connectorError) {

		if (connector instanceof ILoginableConnector) {
			ILoginListener loginListener = connector.getLoginListener();
			if (loginListener != null) {

				// arg1 1 marks failure. The connector and the LoginError converted from
				// connectorError travel together in one list because a Message has only one obj.
				uiHandler.obtainMessage(
						MSG_LOGIN_RESULT,
						1,
						0,
						Arrays.asList(connector, new LoginError(connectorError)))
						.sendToTarget();
			}
		}

		// A failed connect closes the session even if it was open before.
		setState(STATE_CLOSED);
		Log.e("SESSION", "ERROR[" + connectorError.getCode() + "]:"
				+ connectorError.getMessage());
	}

	@Override
	public void onDisconnectFailure(IConnector connector,
									ConnectorError connectorError) {
		// A failed disconnect is only logged, and the session state is left as it was.
		Log.e("SESSION", "ERROR[" + connectorError.getCode() + "]:"
				+ connectorError.getMessage());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.baidu.passport.ISession#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (server != null) {
			server.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onUserInfoChanged(IConnector connector) {
		// The connector calls this after it stores updated user info. Going through a broadcast
		// means listeners are told on the main thread.
		Intent intent = new Intent(ACTION_UPDATE_USER_INFO);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public void updateUserInfo(User user) {
		// Passing this makes the connector report back through onUserInfoChanged.
		server.updateUserInfo(user, this);
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void refreshUserInfo() {
		// Posted instead of run inline, so the checks and the refresh happen on the main thread.
		uiHandler.obtainMessage(MSG_REFRESH_USER_INFO).sendToTarget();
	}
}
