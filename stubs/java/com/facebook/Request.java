// Stand-in for the Facebook SDK 3 com.facebook.Request: Graph requests need an open session,
// which never exists here, so each ends with no user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final GraphUserCallback mCallback;

    private Request(GraphUserCallback callback) {
        mCallback = callback;
    }

    /** A request for the signed-in user's profile. */
    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback);
    }

    /** The answer comes on the main thread after this returns. */
    public void executeAsync() {
        if (mCallback == null) {
            return;
        }
        // No session ever opens here (see Session).
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(null, new Response());
            }
        });
    }
}
