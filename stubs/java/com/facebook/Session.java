// Stand-in for the Facebook SDK 3 com.facebook.Session: Facebook sign-in is unavailable here,
// so a session never opens; opening one ends in CLOSED_LOGIN_FAILED with an exception.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActiveSession;

    private Session() {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /**
     * Sign-in fails: the callback gets CLOSED_LOGIN_FAILED on the main thread after this returns.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            final StatusCallback callback) {
        final Session session = new Session();
        sActiveSession = session;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(session, SessionState.CLOSED_LOGIN_FAILED, new Exception("Facebook sign-in is unavailable"));
                }
            });
        }
        return session;
    }

    /** No session was ever opened, so none is cached. */
    public static Session openActiveSessionFromCache(Context context) {
        return null;
    }

    public boolean isOpened() {
        return false;
    }

    public String getAccessToken() {
        return null;
    }

    public void closeAndClearTokenInformation() {
        if (sActiveSession == this) {
            sActiveSession = null;
        }
    }

    /** No login activity was started, so no result belongs to this session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
