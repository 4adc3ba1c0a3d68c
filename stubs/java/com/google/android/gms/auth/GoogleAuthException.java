// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException (the SDK
// is not to be had).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
