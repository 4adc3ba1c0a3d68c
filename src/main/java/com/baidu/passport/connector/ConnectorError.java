package com.baidu.passport.connector;

/**
 * Error reported by a connector: -200 network, -400 failure, -500 cancelled (LoginError maps
 * these codes).
 */
public class ConnectorError {

	private int code;

	private String message;

	public ConnectorError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
