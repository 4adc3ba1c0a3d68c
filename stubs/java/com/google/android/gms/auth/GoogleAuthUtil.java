// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: Google
// sign-in is unavailable here, so no token is ever issued.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        throw new GoogleAuthException("Google sign-in is unavailable");
    }
}
