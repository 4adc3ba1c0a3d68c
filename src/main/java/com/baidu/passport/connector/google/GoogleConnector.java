/*
 * Signs a user in through GoogleSession, which picks an account, fetches a token and loads the
 * profile, and turns its result into the connector's stored User and access token. doConnect
 * installs the callback before start, and the host activity must forward results to
 * onActivityResult for the picker and recovery screens to continue.
 */
package com.baidu.passport.connector.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.talrabex.android.input.riyu.R;
import com.baidu.passport.connector.AbstractConnector;
import com.baidu.passport.connector.ConnectorError;
import com.baidu.passport.connector.IConnectorListener;
import com.baidu.passport.entity.User;

public class GoogleConnector extends AbstractConnector {

    private static final String TAG = "GoogleConnector";

    private GoogleSession mGoogleSession;

    private Activity mActivity;

    public GoogleConnector(Activity ctx) {
        super(ctx, "gmail");
        mActivity = ctx;
        mGoogleSession = new GoogleSession(mActivity);
    }

    @Override
    protected void doConnect(final IConnectorListener listener) {

        mGoogleSession.setCallback(new GoogleSession.Callback() {
            @Override
            public void result(GoogleSession.UserInfo userInfo, String message) {
                Log.d(TAG, message);
                // A null userInfo covers a cancelled picker, failed recovery and failed token or
                // profile fetches alike, all reported as -400.
                if (userInfo != null) {
                    User user = new User();
                    user.userName = userInfo.name;
                    user.avatar = userInfo.picture;
                    user.id = userInfo.id;
                    setUserInfo(user);
                    setAccessToken(userInfo.token);
                    listener.onConnectSuccess(GoogleConnector.this);
                } else {
                    listener.onConnectFailure(GoogleConnector.this, new ConnectorError(-400,
                            getContext().getString(R.string.login_failure)));
                }
            }
        });
        mGoogleSession.start();
    }

    @Override
    protected void doDisconnect(IConnectorListener listener) {
        // Picker or recovery results arriving after this point are no longer reported to any
        // listener.
        mGoogleSession.setCallback(null);
        removeAccessToken();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mGoogleSession.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshUserInfo(IConnectorListener listener) {

    }

}
