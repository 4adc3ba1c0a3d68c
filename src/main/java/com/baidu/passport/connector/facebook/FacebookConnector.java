/*
 * Signs a user in through the Facebook SDK and turns the result into the connector's stored access
 * token and User. doConnect opens the active session; its status callback either maps a failure to
 * a ConnectorError or, once the session is open, saves the token and posts a message to the
 * handler. The handler runs an asynchronous me request and re-posts itself while no user comes
 * back, up to MAX_RETRY_TIME times. The host activity must forward results to onActivityResult so
 * a login can finish.
 */
package com.baidu.passport.connector.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talrabex.android.input.riyu.R;
import com.baidu.passport.connector.AbstractConnector;
import com.baidu.passport.connector.ConnectorError;
import com.baidu.passport.connector.IConnectorListener;
import com.baidu.passport.connector.ILoginable;
import com.baidu.passport.entity.User;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;

public class FacebookConnector extends AbstractConnector {

    private Activity context;

    private static final int MAX_RETRY_TIME = 5;
    /**
     * Null-user retries for the current sign-in; the status callback resets it to 0 on each opened
     * session, and the handler increments it and stops at MAX_RETRY_TIME.
     */
    int retryCount = 0;

    private FacebookConnector(Activity context, String name) {
        super(context, name);
        this.context = context;
    }

    public static ILoginable newInstance(Activity ctx) {
        return new FacebookConnector(ctx, "facebook");
    }

    /**
     * @param listener 登录结果监听器
     */
    protected void doConnect(final IConnectorListener listener) {

        Session.StatusCallback statusCallback = new Session.StatusCallback() {

            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Failure is reported only while the session is still not open; the code comes
                // from the upper-cased message, so "Connection failure" gives -200, "User
                // canceled" gives -500, and anything else gives -400 with the localized login
                // failure text.
                if (exception != null && listener != null && !session.isOpened()) {

                    String msg = exception.getMessage();
                    msg = msg == null ? "" : msg;
                    msg = msg.toUpperCase();
                    if (msg.contains("CONNECTION")) {
                        listener.onConnectFailure(FacebookConnector.this, new ConnectorError(-200, exception.getMessage()));
                    } else if (msg.contains("CANCEL")) {
                        listener.onConnectFailure(FacebookConnector.this, new ConnectorError(-500, exception.getMessage()));
                    } else {
                        listener.onConnectFailure(FacebookConnector.this, new ConnectorError(-400, getContext()
                                .getString(R.string.login_failure)));
                    }
                } else if (session.isOpened()) {
                    setAccessToken(session.getAccessToken());
                    Message msg = handler.obtainMessage(FacebookConnector.MSG_ID_REQUST_USER_INFO);
                    msg.obj = new Object[]{session, listener};
                    msg.arg1 = 0;
                    retryCount = 0;
                    msg.sendToTarget();
                }
            }
        };

        // Passing true lets the SDK show its login UI, whose result must come back through
        // onActivityResult below.
        Session.openActiveSession(context, true, Arrays.asList(""), statusCallback);
    }

    private static final int MSG_ID_REQUST_USER_INFO = 1;

    @Override
    protected void doDisconnect(IConnectorListener listener) {

        // Stored token and user info are removed, and success is reported, even when no cached
        // session exists.
        Session session = Session.openActiveSessionFromCache(context);
        removeAccessToken();
        removeUserInfo();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        if (listener != null) {
            listener.onDisconnectSuccess(this);
        }
    }

    /**
     * Built without a Looper, so it runs dispatchMessage on the Looper of the thread that
     * constructs the connector.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_REQUST_USER_INFO:
                    Object[] obj = (Object[]) msg.obj;

                    Session session = (Session) obj[0];
                    final IConnectorListener listener = (IConnectorListener) obj[1];

                    // Once five null-user responses have raised retryCount to 5, the sign-in fails
                    // with -200 instead of sending another request, so at most five me requests
                    // run per sign-in.
                    if (retryCount == MAX_RETRY_TIME) {
                        listener.onConnectFailure(FacebookConnector.this, new ConnectorError(-200,
                                "Obtain the user info error"));
                        return;
                    }
                    final Session theSession = session;
                    Request.newMeRequest(session, new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(GraphUser user, Response response) {

                            if (listener != null) {
                                // A null user re-posts the same session and listener and raises
                                // retryCount, so the check above ends the loop.
                                if (user == null) {
                                    Message m = handler.obtainMessage(MSG_ID_REQUST_USER_INFO);
                                    m.obj = new Object[]{theSession, listener};
                                    m.arg1 = msg.arg1 + 1;
                                    retryCount++;
                                    m.sendToTarget();

                                } else {
                                    setUser(user);
                                    listener.onConnectSuccess(FacebookConnector.this);
                                }

                            }
                        }
                    }).executeAsync();
                    break;

                default:
                    break;
            }
        }
    };

    private void setUser(GraphUser user) {

        User u = new User();
        u.id = user.getId();
        u.userName = user.getName();
        // The avatar is built from the id with the Graph picture endpoint and type=large, not
        // taken from the GraphUser.
        u.avatar = "https://graph.facebook.com/" + u.id + "/picture?type=large";
        setUserInfo(u);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwarding to the active session lets a pending login started by doConnect complete.
        Session session = Session.getActiveSession();

        if (session != null) {
            session.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    @Override
    public void refreshUserInfo(IConnectorListener listener) {
        Session session = Session.openActiveSessionFromCache(context);
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // With a null listener or no user the response is dropped, and the stored user is
                // left unchanged.
                if (listener != null && user != null) {
                    setUser(user);
                    listener.onUserInfoChanged(FacebookConnector.this);
                }
            }
        }).executeAsync();

    }

}
