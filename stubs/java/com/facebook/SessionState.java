// Stand-in for the Facebook SDK 3 com.facebook.SessionState (the SDK is not to be had).
package com.facebook;

public enum SessionState {
    CLOSED_LOGIN_FAILED
}
