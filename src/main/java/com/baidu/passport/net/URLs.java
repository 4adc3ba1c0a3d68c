/*
 * Relative request paths that NetService inherits and passes to the client, which resolves them
 * against the configured home.
 */
package com.baidu.passport.net;

interface URLs {
    static final String DISPATCH = "dispatch";
    static final String USER = "user";
    static final String LOGIN = "login";
    static final String LOGOUT = "logout";
    static final String SECTBIND = "sectbind";
    /**
     * Holds the same value as USER; requests to this path are told apart only by their parameters.
     */
    static final String REFRESH_USER_INFO = "user";
}
