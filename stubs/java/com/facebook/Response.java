// Stand-in for the Facebook SDK 3 com.facebook.Response: the answer to a Graph request; here
// every request fails, and the code reads nothing from the answer.
package com.facebook;

public class Response {
    Response() {
    }
}
