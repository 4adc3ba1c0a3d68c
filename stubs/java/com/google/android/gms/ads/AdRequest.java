// Stand-in for Google Play services' com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error a request ends with here: no ad network fills it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
