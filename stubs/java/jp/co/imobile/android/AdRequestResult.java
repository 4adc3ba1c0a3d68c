// Stand-in for i-mobile's jp.co.imobile.android.AdRequestResult (the SDK is not to be had):
// the outcome of an ad request.
package jp.co.imobile.android;

public enum AdRequestResult {
    /** Every request here: no ad network fills it. */
    NOT_DELIVERED_AD
}
