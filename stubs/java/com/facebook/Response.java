// Stand-in for the Facebook SDK 3 com.facebook.Response: the answer to a Graph request; here
// every request fails, and the answer carries why.
package com.facebook;

public class Response {
    private final String mError;

    Response(String error) {
        mError = error;
    }

    @Override
    public String toString() {
        return "{Response: error: " + mError + "}";
    }
}
