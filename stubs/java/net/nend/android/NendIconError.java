// Stand-in for nend's net.nend.android.NendIconError (the SDK is not to be had): why an icon ad
// failed to come.
package net.nend.android;

public class NendIconError {
    /** The only error here: no ad network fills the request. */
    public static final int ERROR_NO_AD = 1;

    private final int mCode;
    private final String mMessage;

    NendIconError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
