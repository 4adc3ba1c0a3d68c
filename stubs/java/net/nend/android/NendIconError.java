// Stand-in for nend's net.nend.android.NendIconError (the SDK is not to be had): why an icon ad
// failed to come; here always for want of a fill, and the code reads nothing from it.
package net.nend.android;

public class NendIconError {
    NendIconError() {
    }
}
